package app.plugins;

/**
 * Where a scheduler's tasks could be wrapped before they run. The app installs no wrapper, so
 * each task runs as it is.
 */
public final class PluginHooks {
    private PluginHooks() {
    }

    public static Runnable onSchedule(Runnable run) {
        return run;
    }
}
