package app.log;

import toast.ToastUtils;

/**
 * Tells the user of an event by a toast of the given string resource (or text). Callers know the
 * one instance and its methods by several names.
 */
public final class EventLogger {

    public static final EventLogger instance = new EventLogger();

    private EventLogger() {
    }

    public static EventLogger instance() {
        return instance;
    }

    public static EventLogger getInstance() {
        return instance;
    }

    public static EventLogger get() {
        return instance;
    }

    public void log(int msgId) {
        ToastUtils.show(msgId);
    }

    public void log(CharSequence text) {
        ToastUtils.show(text);
    }

    public void show(int msgId) {
        log(msgId);
    }

    public void showMessage(int msgId) {
        log(msgId);
    }

    public void showToast(int msgId) {
        log(msgId);
    }

    public void toast(int msgId) {
        log(msgId);
    }

    public void send(int msgId) {
        log(msgId);
    }

    public void sendToastMessage(int msgId) {
        log(msgId);
    }

    public void logEvent(int msgId) {
        log(msgId);
    }
}
