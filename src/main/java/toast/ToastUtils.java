/*
 * Static entry points send text to one ToastDisplay, made by init, which builds and shows the
 * platform toast on the main thread. The filter picks the duration, the layout and gravity set
 * beforehand shape the toast, and each new toast cancels the one still showing.
 */
package toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.toast.MessageDisplay;
import app.ui.toast.TextFilter;
import app.ui.toast.ToastLayout;
import textfilter.CharCountFilter;

/**
 * Shows toasts from anywhere once init has run. The view comes from the current ToastLayout
 * (setCreator/post); without one, the platform's plain toast is shown. Texts that the filter
 * matches stay up for LONG_DURATION, others for SHORT_DURATION; setGravity overrides the
 * layout's gravity. Calls before init, and
 * empty texts, show nothing.
 */
public final class ToastUtils {

    public static final long SHORT_DURATION = 2000;
    public static final long LONG_DURATION = 3500;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Application application;
    private static MessageDisplay display;
    /**
     * Defaults to counting characters; setFilter replaces it for every later toast.
     */
    private static TextFilter filter = new CharCountFilter();
    /**
     * Null means the layout's gravity, or the platform default for plain toasts.
     */
    private static Integer gravity;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
        display = new ToastDisplay();
        display.init(app);
    }

    public static void setCreator(ToastLayout<?> layout) {
        // Before init there is no display, so the layout is dropped, not kept for later.
        if (display != null) {
            display.showView(layout);
        }
    }

    /** Applies a new layout on the main thread, e.g. after the night mode changed. */
    public static void post(ToastLayout<?> layout) {
        MAIN.post(() -> setCreator(layout));
    }

    public static void setFilter(TextFilter countFilter) {
        filter = countFilter;
    }

    public static void setGravity(int g) {
        gravity = g;
    }

    public static void show(CharSequence text) {
        if (display == null || text == null || text.length() == 0) {
            return;
        }
        // For example, a 25-character text matches the default filter (more than 20), gets
        // LONG_DURATION and so Toast.LENGTH_LONG; a 10-character one gets the short length.
        display.showMessage(text, filter.matches(text) ? LONG_DURATION : SHORT_DURATION);
    }

    public static void show(int resId) {
        // Resource texts need the Application given to init; before it they are ignored.
        if (application != null) {
            show(application.getText(resId));
        }
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showMessage(int resId) {
        show(resId);
    }

    public static void showText(String text) {
        show(text);
    }

    private static final class ToastDisplay implements MessageDisplay {
        private Application app;
        private ToastLayout<?> layout;
        private Toast current;

        @Override
        public void init(Application application) {
            app = application;
        }

        @Override
        public void showView(ToastLayout<?> toastLayout) {
            layout = toastLayout;
        }

        @Override
        public void showMessage(CharSequence text, long duration) {
            // Calls from other threads are re-posted to the main thread, since the toast is built
            // and shown there.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                MAIN.post(() -> showMessage(text, duration));
                return;
            }
            // The platform has only two lengths, so any duration over SHORT_DURATION maps to the
            // long one.
            int length = duration > SHORT_DURATION ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            // Cancelling the toast still showing keeps only the newest on screen.
            if (current != null) {
                current.cancel();
            }
            Toast toast;
            if (layout == null) {
                toast = Toast.makeText(app, text, length);
                if (gravity != null) {
                    toast.setGravity(gravity, 0, 0);
                }
            } else {
                toast = new Toast(app);
                View view = layout.createView(app);
                // The layout's view may itself be the text view or contain one with the platform
                // message id; with neither, the text is not set.
                TextView message = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
                if (message != null) {
                    message.setText(text);
                }
                toast.setView(view);
                toast.setDuration(length);
                toast.setMargin(layout.getHorizontalMargin(), layout.getVerticalMargin());
                toast.setGravity(gravity != null ? gravity : layout.getGravity(), layout.getXOffset(), layout.getYOffset());
            }
            current = toast;
            toast.show();
        }
    }
}
