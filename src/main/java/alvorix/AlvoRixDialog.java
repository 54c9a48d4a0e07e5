/*
 * Shows a cancelable dialog built from an inflated layout that has a close button and a body area,
 * into which one caller-supplied view is placed. Every route to dismiss() goes through
 * stopAndDismiss. That method stops the body view first when it implements Stoppable, then closes
 * the window. The dialog also listens to its own dismissal and forwards it to an optional external
 * listener.
 */
package alvorix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jalsario.ai.R;

public class AlvoRixDialog extends Dialog implements DialogInterface.OnDismissListener{

    public static AlvoRixDialog create(Context context, int theme) {
        return new AlvoRixDialog(context, theme);
    }

    /**
     * Null is ignored, and any exception thrown by show() is printed and swallowed rather than
     * passed to the caller.
     */
    public static void showSafely(Dialog dialog) {
        if(dialog!=null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface Stoppable {
        void stop();
    }

    public AlvoRixDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(this);
        setContentView(createContentView(context));
    }

    /**
     * Only a body view that implements Stoppable gets a stop call; any other view is dismissed as
     * is.
     */
    private void stopAndDismiss() {
        if(videoView!=null &&videoView instanceof Stoppable){
            ((Stoppable)videoView).stop();
        }

        // Calls the base dismiss directly because this class's dismiss() routes here.
        super.dismiss();
    }

    private void onCloseClicked(View v) {
        stopAndDismiss();
    }

    /**
     * Relies on bodyLayout, which createContentView sets during construction. Any previous view is
     * removed first, so the body holds at most one view added here and the stop call reaches the
     * newest one.
     */
    public AlvoRixDialog setVideoView(View arg) {
        if(videoView!=null) {
            bodyLayout.removeView(videoView);
        }
        videoView=arg;
        bodyLayout.addView(arg,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    protected View createContentView(Context context) {
        final FrameLayout layout = (FrameLayout) View.inflate(context, R.layout.dialog_video_help, null);
        bodyLayout = layout.findViewById(R.id.placeholder_dialog_body);
        ((ImageButton) layout.findViewById(R.id.imgbtn_dialog_close)).setOnClickListener(this::onCloseClicked);
        return layout;
    }

    private RelativeLayout bodyLayout;
    private View videoView;

    /**
     * The constructor registers the dialog itself as its dismiss listener, so callers set theirs
     * here. Calling setOnDismissListener would replace that registration, and this listener would
     * no longer be forwarded to.
     */
    private OnDismissListener dismissListener;

    public void setExternalDismissListener(OnDismissListener dismissListener) {
        this.dismissListener=dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if(dismissListener!=null) {
            dismissListener.onDismiss(dialog);
        }

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        stopAndDismiss();
    }

}
