/*
 * Bridges a WebView page to its hosting activity: methods marked @JavascriptInterface become
 * callable from page JavaScript once this object is registered on the WebView. The page can read a
 * JSON object carrying the device id and show a lazily created loading dialog. It can also hand
 * over a base64 image, which is decoded, saved as a timestamped PNG, scanned into the media store
 * and offered through a share chooser, dismissing that dialog. The activity is held weakly, and
 * each bridge call first checks that it is still alive.
 */
package app.feature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import app.base.BaseActivity;

import com.SelneTix.tools.Logger;
import com.jalsario.ai.R;

import java.io.File;
import java.lang.ref.WeakReference;

import app.loading.SimpleLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.state.AppInfo;
import app.state.AppPaths;

import app.image.BitmapUtil;
import app.image.ImageUtils;

public class WebViewJsFunction {

    private final static String TAG = "WebViewJsFunction";

    /**
     * Weak so a page that outlives its activity does not keep it reachable; each use calls get()
     * again.
     */
    protected WeakReference<BaseActivity> hostRef;
    protected WebView webView;
    private SimpleLoadingDialog loadingDialog;

    public WebViewJsFunction(BaseActivity act, WebView wv) {
        hostRef = new WeakReference<>(act);

        webView = wv;
    }

    private void shareImage(String imgPath) {
        try {

            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; that, like a cleared activity reference, is caught and
            // logged here.
            Uri imgUri = FileProvider.getUriForFile(hostRef.get(), "com.jalsario.ai.fileprovider", new File(imgPath));
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/png");
            i.putExtra(Intent.EXTRA_STREAM, imgUri);
            hostRef.get().startActivity(Intent.createChooser(i, hostRef.get().getString(R.string.app_name)));

        } catch (Exception ee) {
            Logger.logError(TAG, "share ee=" + ee.getMessage());
        }
    }

    /**
     * True when the activity was collected or is finishing; the bridge calls return early on it.
     */
    protected boolean isHostFinished(){
        return hostRef.get() == null || hostRef.get().isFinishing();
    }

    @JavascriptInterface
    public String getUserLoginInfo() {
        if(isHostFinished()) return null;

        String deviceId = AppInfo.INSTANCE.getDeviceId();
        JSONObject json = new JSONObject();
        try {
            // Produces {"mi": <device id>}; a JSONException is only logged, so the method can
            // still return "{}".
            json.put("mi", deviceId);
        } catch (JSONException ee) {
            Logger.logError(TAG, "getUserLoginInfo ee=" + ee.getMessage());
        }

        return json.toString();
    }
    
    @JavascriptInterface
    public void saveAndShareObject(String base64str){
        if(isHostFinished()) return;

        try {
            // Drops everything up to and including the first comma, as in a data URL prefix; with
            // no comma indexOf gives -1, so the whole string is decoded.
            String addr = base64str.substring( base64str.indexOf(",") + 1 );
            byte[] bData = Base64.decode(addr, Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(bData, 0, bData.length, null);
            // Undecodable data yields a null bitmap and the call ends without saving or sharing.
            if (bmp == null) return;

            String name = ImageUtils.currentTimestamp() + ".png";
            String path = AppPaths.imagePath;

            BitmapUtil.saveAsPng(bmp, path, name);
            ImageUtils.scanMediaFile(hostRef.get(), path + name);


            if(loadingDialog != null){
                loadingDialog.dismiss();
            }

            shareImage(path + name);

        } catch (Exception ee) {
            Logger.logError(TAG, "saveAndShareObject ee=" + ee.getMessage());
        }
    }

    @JavascriptInterface
    public void showProgressHud() {
        if(isHostFinished()) return;

        // Created once and reused, so later calls reshow the same dialog that saveAndShareObject
        // dismisses.
        if(loadingDialog == null){
            loadingDialog = new SimpleLoadingDialog(hostRef.get());
        }
        loadingDialog.show();
    }


}
