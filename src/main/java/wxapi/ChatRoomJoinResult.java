/*
 * Response whose constructor fills the base fields and then the extra message from the Bundle; its
 * type is the join-chatroom command and checkArgs always passes.
 */
package wxapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class ChatRoomJoinResult extends BaseResp
{
    public String extMsg;
    
    public ChatRoomJoinResult(Bundle bundle)
    {
        fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle)
    {
        super.fromBundle(bundle);
        
        extMsg = bundle.getString("_wxapi_join_chatroom_ext_msg");
    }

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_JOIN_CHATROOM;
    }

    @Override
    public boolean checkArgs() {
        return true;
    }
}
