package wxapi2;

import android.os.Bundle;

import rl.a_2;

import wxapi2.f_2;

public class ShowMessageReq extends a_2{
    public f_2 message;
    public String lang;
    public String country;

    public ShowMessageReq(Bundle bundle) {
        a(bundle);
    }

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);

        lang = bundle.getString("_wxapi_showmessage_req_lang");
        country = bundle.getString("_wxapi_showmessage_req_country");
        // The message is built from the same bundle after the locale strings. Absent keys yield
        // null.
        message = f_2.a_2.a(bundle);
    }
}
