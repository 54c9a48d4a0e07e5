/*
 * Loading dialog that, when opened with showWithTimer, switches its message between two strings
 * every three seconds until it is dismissed or its activity finishes. Back cancels it, but
 * touching outside does not.
 */
package app.loading;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalsario.ai.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {
    private Activity activity;
    private Timer timer;
    private int tickCount = 0;
    TextView messageView;
    private TimerTask timerTask;

    public LoadingDialog(Activity context) {
        super(context, R.style.style_custom_loading);
        init(context);
    }

    private void init(Activity context) {
        activity = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ai_loading, null);
        this.messageView = view.findViewById(R.id.dialog_loading_text);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void dismiss() {
        cancelTimers();
        super.dismiss();
    }

    /**
     * Any earlier timer is cancelled first so only one runs. tickCount is reset to 0 after
     * scheduling: the first tick at 3 s makes it 1 and shows contentDialogTip2, and the next tick
     * shows loading_ai_content again.
     */
    public void showWithTimer() {
        super.show();

        cancelTimers();

        final Timer currentTimer = new Timer();
        timer = currentTimer;
        timerTask = new TimerTask() {
            private void updateText() {
                tickCount += 1;
                messageView.setText(tickCount % 2 == 0 ? R.string.loading_ai_content : R.string.contentDialogTip2);
            }

            @Override
            public void run() {

                // Runs on the timer thread. It cancels its own captured timer even if the field
                // has since been replaced, and posts text changes to the UI thread.
                if (activity.isFinishing() || !isShowing()) {
                    currentTimer.cancel();
                    return;
                }
                activity.runOnUiThread(this::updateText);
            }
        };
        messageView.setText(R.string.loading_ai_content);
        timer.schedule(timerTask, 3000, 3000);
        tickCount = 0;
    }
}
