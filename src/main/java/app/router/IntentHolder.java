/*
 * Holds an intent together with an int request code in public, mutable fields.
 */
package app.router;

import android.content.Intent;

public class IntentHolder {
    public IntentHolder(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public Intent intent;
    public int requestCode;
}
