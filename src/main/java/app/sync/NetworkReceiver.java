/*
 * Turns each broadcast this receiver gets into a NetworkChangeTask and passes it to the owner's
 * listener.
 */
package app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkReceiver extends BroadcastReceiver {
    final NetworkOwner owner;

    NetworkReceiver(NetworkOwner owner) {
        this.owner = owner;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // When no listener is set, the broadcast is dropped and no task is created.
        if (this.owner.listener != null) {
            this.owner.listener.onChange(new NetworkChangeTask(this));
        }
    }
}
