package app.event;

/**
 * Posted on the event bus when data fetched from the server replaced the cached lists; type says
 * which (TYPE_REFRESH, also named REFRESH_SPLASH: the splash list).
 */
public class ApiRefreshEvent {
    public static final int TYPE_REFRESH = 1;
    public static final int REFRESH_SPLASH = TYPE_REFRESH;

    public final int type;

    public ApiRefreshEvent(int type) {
        this.type = type;
    }
}
