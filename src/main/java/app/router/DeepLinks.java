/*
 * Unwraps links that point at one of three fixed hosts by reading the real target from their url
 * query parameter. Any other uri is returned as given, and null stays null.
 */
package app.router;

import android.net.Uri;
import android.text.TextUtils;

import com.SelneTix.tools.Logger;

public class DeepLinks {

    public static Uri getDeepLink(Uri uri) {
        if(null == uri) {
            return null;
        }
        // If unwrapping throws, the error is logged and the uri passed in is returned unchanged,
        // because it is reassigned only after parsing succeeds.
        try {
            if (isKnownHost(uri)) {
                String url = uri.getQueryParameter("url");
                uri = Uri.parse(url);
            }
        }  catch (Exception e) {
            Logger.logError("LinkCon", "getDeepLink e=" + e.getMessage());
        }
        return uri;
    }

    public static boolean isKnownHost(Uri uri){
        return "www.photoapp.example".equals(uri.getHost())|| TextUtils.equals("community.photoapp.example", uri.getHost()) || "links.photoapp.example".equals(uri.getHost());
    }
}
