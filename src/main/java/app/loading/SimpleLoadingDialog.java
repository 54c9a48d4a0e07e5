/*
 * Loading dialog in the custom loading style, showing the dialog_custome_loading layout. Back
 * cancels it, but touching outside does not.
 */
package app.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalsario.ai.R;

public class SimpleLoadingDialog extends Dialog {

    private View loadingView;
    private TextView messageView;

    public SimpleLoadingDialog(Context context) {
        super(context, R.style.style_custom_loading);
        init(context);
    }

    private void init(Context context) {
        loadingView = LayoutInflater.from(context).inflate(R.layout.dialog_custome_loading, null);
        messageView = loadingView.findViewById(R.id.dialog_loading_text);
        setContentView(loadingView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

}
