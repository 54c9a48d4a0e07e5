package wxapi;

import android.os.Bundle;

import wxbase.WxBaseResult;

public class WebViewOpenResult extends WxBaseResult {

    public String webviewResult;

    public WebViewOpenResult(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        // Base fields are read first. This is null when the key is absent.
        webviewResult = bundle.getString("_wxapi_open_webview_result");
    }

}
