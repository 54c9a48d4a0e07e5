package app.router;

/**
 * Receives the result of an activity that a navigation started for a result.
 */
public interface ResultCallback {
    void onResult(IntentHolder result);
}
