package wxapi2;

import android.os.Bundle;

import rl.b_2;

public class AuthResp extends b_2 {

    public String token;
    public String state;
    public String url;
    public String lang;
    public String country;

    public AuthResp(Bundle bundle) {
        a(bundle);
    }

    @Override
    public void a(Bundle bundle) {
        // The superclass reads first. Each absent key, including token and state, leaves its field
        // null.
        super.a(bundle);

        token = bundle.getString("_wxapi_sendauth_resp_token");
        state = bundle.getString("_wxapi_sendauth_resp_state");
        url = bundle.getString("_wxapi_sendauth_resp_url");
        lang = bundle.getString("_wxapi_sendauth_resp_lang");
        country = bundle.getString("_wxapi_sendauth_resp_country");
    }

}
