/*
 * Wraps a send-message response that carries only base class fields, filled by the superclass from
 * the Bundle; checkArgs accepts any content.
 */
package wxapi2;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendMessageResp extends BaseResp{
    public SendMessageResp(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
    }


    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
    }

    @Override
    public boolean checkArgs() {
        return true;
    }
}
