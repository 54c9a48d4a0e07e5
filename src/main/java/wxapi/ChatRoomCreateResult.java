/*
 * Response read from a Bundle, with the base fields through BaseResp and then the extra message
 * under its own key. It reports the create-chatroom command type and accepts any arguments.
 */
package wxapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 创建群聊结果
 */
public class ChatRoomCreateResult extends BaseResp
{
    public String extMsg;
    
    public ChatRoomCreateResult(Bundle bundle)
    {
        fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle)
    {
        super.fromBundle(bundle);
        
        extMsg = bundle.getString("_wxapi_create_chatroom_ext_msg");
    }

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_CREATE_CHATROOM;
    }

    @Override
    public boolean checkArgs() {
        return true;
    }
}
