/*
 * Handles the result of a batch sync for a stored list of items. Success saves the items to the
 * store, and failure sends them back to fetch.
 */
package app.sync;

import java.util.List;

class BatchCallback implements SyncCallback {
    final SyncStore store;
    final List items;
    final boolean refresh;

    BatchCallback(SyncStore store, List items, boolean refresh) {
        this.store = store;
        this.items = items;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess() {
        SyncLog.logRefresh();
        this.store.save(this.items, this.refresh, true);
    }

    @Override
    public void onFailure() {
        SyncLog.logStore();
        // On failure the same items and refresh flag are passed to fetch, with 1 as the second
        // argument.
        this.store.fetch(this.items, 1, this.refresh, true);
    }
}
