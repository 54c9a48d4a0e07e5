package wxapi2;

import android.os.Bundle;

import rl.a_2;

public class LaunchFromWXReq extends a_2{
    public String lang;
    public String country;

    public String action;
    public String extMessage;

    public LaunchFromWXReq(Bundle bundle) {
        a(bundle);
    }


    @Override
    public void a(Bundle bundle) {
        super.a(bundle);

        // The superclass reads its fields first. Each missing key leaves its field null.
        action = bundle.getString("_wxobject_message_action");
        extMessage = bundle.getString("_wxobject_message_ext");
        lang = bundle.getString("_wxapi_launch_req_lang");
        country = bundle.getString("_wxapi_launch_req_country");
    }

}
