/*
 * A FrameLayout that hosts one GLImageView, created with the layout's attributes and filling it,
 * and exposes that view through getGLImageView.
 */
package arcsoft.aisg.selfextui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class GLLayout extends FrameLayout {
    GLImageView glIV;

    public GLLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, so init runs once, with
        // defStyle 0 when none is given.
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.glIV = new GLImageView(context, attrs);
        // The image view fills the layout.
        addView(this.glIV, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.glIV.setVisibility(View.VISIBLE);
    }

    public GLImageView getGLImageView() {
        return this.glIV;
    }

    public GLLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
}
