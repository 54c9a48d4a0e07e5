// Stand-in for the Mobile Ads SDK's load error; the stand-in SDK answers every load with "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill: no ad service on this device");
    }
}
