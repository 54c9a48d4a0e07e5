package wxbase;

import android.os.Bundle;

/**
 * The fields every result bundle carries: its error code and text, and the request's transaction.
 */
public abstract class WxBaseResult {
    public int errCode;
    public String errStr;
    public String transaction;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }
}
