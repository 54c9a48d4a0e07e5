/*
 * Builds a dialog with a given style whose content is an inflated loading layout, keeping
 * references to its progress bar and message text view.
 */
package ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import resources.LayoutIds;
import resources.StyleIds;
import resources.ViewIds;

public class LoadingDialog extends Dialog
{
    private View contentView;
    private ProgressBar progressBar;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, StyleIds.defaultStyleId);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without a parent; setContentView then attaches it.
        contentView = LayoutInflater.from(context).inflate(LayoutIds.loadingLayout, null);
        progressBar = (ProgressBar) contentView.findViewById(ViewIds.loadingProgress);
        messageView = (TextView) contentView.findViewById(ViewIds.loadingMessage);
        setContentView(contentView);
        // Back can cancel the dialog, but touches outside its window do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
