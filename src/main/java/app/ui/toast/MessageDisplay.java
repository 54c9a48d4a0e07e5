/*
 * Contract for showing toasts: set up with the application, then show layouts or timed text.
 */
package app.ui.toast;

import android.app.Application;

public interface MessageDisplay {

    void showView(ToastLayout<?> layout);

    void init(Application application);

    void showMessage(CharSequence text, long duration);
}
