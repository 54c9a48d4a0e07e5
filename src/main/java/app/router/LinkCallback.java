package app.router;

/**
 * Receives link outcomes from LinkHandler, possibly while it is still being constructed.
 */
public interface LinkCallback {
    /**
     * no route found to open
     *
     * @param link the open link
     */
    void onNoRoute(String link);

    /**
     * The link can't be handled here
     *
     * @param link the open link
     */
    void onUnhandled(String link);
}
