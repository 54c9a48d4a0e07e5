/*
 * Response filled from a Bundle, base fields first and then the web view result string, which is
 * null when the key is absent; its type is the open-webview command and checkArgs always passes.
 */
package wxapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WebViewOpenResult extends BaseResp {

    public String webviewResult;

    public WebViewOpenResult(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        webviewResult = bundle.getString("_wxapi_open_webview_result");
    }

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_OPEN_WEBVIEW;
    }

    @Override
    public boolean checkArgs() {
        return true;
    }
}
