/*
 * Rebuilds a get-message request from a Bundle: the superclass reads the base fields, then lang
 * and country come from their own keys and stay null if missing.
 */
package wxapi2;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class GetMessageReq extends BaseReq{
    public String lang;
    public String country;

    public GetMessageReq(Bundle bundle) {
        fromBundle(bundle);
    }


    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);

        lang = bundle.getString("_wxapi_getmessage_req_lang");
        country = bundle.getString("_wxapi_getmessage_req_country");
    }



    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX;
    }

    @Override
    public boolean checkArgs() {
        return true;
    }
}
