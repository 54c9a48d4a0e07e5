// Stand-in for the User Messaging Platform's debug settings (the stand-in form ignores them).
package com.google.android.ump;

import android.content.Context;

public final class ConsentDebugSettings {
    public static final class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    private ConsentDebugSettings() {
    }

    /**
     * Every setting is dropped here, whereas the UMP SDK uses them to force the debug geography
     * and test devices.
     */
    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setDebugGeography(int geography) {
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
