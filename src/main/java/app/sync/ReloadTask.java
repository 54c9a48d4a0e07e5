/*
 * Runs on a thread or executor and asks the store to reload one index twice.
 */
package app.sync;

class ReloadTask implements Runnable {
    final SyncStore owner;
    final int index;

    ReloadTask(SyncStore owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The store's reload runs for the same index first with true and then with false.
        this.owner.reload(this.index, true);
        this.owner.reload(this.index, false);
    }
}
