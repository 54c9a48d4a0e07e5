/*
 * Rebuilds a launch request from a Bundle, reading base fields through the superclass and then the
 * message action, ext message, lang and country from fixed keys, each null when absent.
 */
package wxapi2;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class LaunchFromWXReq extends BaseReq{
    public String lang;
    public String country;

    public String action;
    public String extMessage;

    public LaunchFromWXReq(Bundle bundle) {
        fromBundle(bundle);
    }


    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);

        action = bundle.getString("_wxobject_message_action");
        extMessage = bundle.getString("_wxobject_message_ext");
        lang = bundle.getString("_wxapi_launch_req_lang");
        country = bundle.getString("_wxapi_launch_req_country");
    }


    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_LAUNCH_BY_WX;
    }

    /**
     * Returns true without checking action or message.
     */
    @Override
    public boolean checkArgs() {
        return true;
    }
}
