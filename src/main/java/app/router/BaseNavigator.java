package app.router;

/**
 * Common type of the app's navigators.
 */
public abstract class BaseNavigator {
}
