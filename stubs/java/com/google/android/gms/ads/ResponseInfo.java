// Stand-in for the Mobile Ads SDK's response info; no response ever arrives here.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private ResponseInfo() {
    }
}
