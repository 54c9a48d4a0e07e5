/*
 * Rebuilds a show-message request from a Bundle: base fields come through the superclass, lang and
 * country from their keys, and the media message is decoded from the same Bundle by
 * WXMediaMessage.Builder.
 */
package wxapi2;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

public class ShowMessageReq extends BaseReq{
    public WXMediaMessage message;
    public String lang;
    public String country;

    public ShowMessageReq(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);

        lang = bundle.getString("_wxapi_showmessage_req_lang");
        country = bundle.getString("_wxapi_showmessage_req_country");
        message = WXMediaMessage.Builder.fromBundle(bundle);
    }

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX;
    }

    /**
     * Returns true without inspecting message, lang or country.
     */
    @Override
    public boolean checkArgs() {
        return true;
    }
}
