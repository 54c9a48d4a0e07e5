/*
 * Rebuilds an authorization response from a Bundle: the superclass reads the shared fields, then
 * token, state, url, lang and country come from fixed keys, each null when its key is absent.
 */
package wxapi2;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class AuthResp extends BaseResp {

    public String token;
    public String state;
    public String url;
    public String lang;
    public String country;

    public AuthResp(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);

        token = bundle.getString("_wxapi_sendauth_resp_token");
        state = bundle.getString("_wxapi_sendauth_resp_state");
        url = bundle.getString("_wxapi_sendauth_resp_url");
        lang = bundle.getString("_wxapi_sendauth_resp_lang");
        country = bundle.getString("_wxapi_sendauth_resp_country");
    }


    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_SENDAUTH;
    }

    /**
     * Returns true without checking any field.
     */
    @Override
    public boolean checkArgs() {
        return true;
    }
}
