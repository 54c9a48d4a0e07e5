/*
 * Link callback for banner clicks that ignores unhandled links and links with no route.
 */
package app.home.trending;

import app.router.LinkCallback;

class SilentLoadCallback implements LinkCallback {
    final NewTrendingManager owner;

    SilentLoadCallback(NewTrendingManager owner) {
        this.owner = owner;
    }

    @Override
    public void onUnhandled(String link) {
    }

    @Override
    public void onNoRoute(String link) {
    }
}
