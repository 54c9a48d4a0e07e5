package wxapi2;

import android.os.Bundle;

import rl.a_2;

public class GetMessageReq extends a_2{
    public String lang;
    public String country;

    public GetMessageReq(Bundle bundle) {
        // Fields are filled at construction. Absent keys leave them null.
        a(bundle);
    }


    @Override
    public void a(Bundle bundle) {
        super.a(bundle);

        lang = bundle.getString("_wxapi_getmessage_req_lang");
        country = bundle.getString("_wxapi_getmessage_req_country");
    }


}
