package wxapi;

import android.os.Bundle;

import wxbase.WxBaseResult;

/**
 * 创建群聊结果
 */
public class ChatRoomCreateResult extends WxBaseResult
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
        
        // Base fields are read first. This is null when the bundle lacks the key.
        extMsg = bundle.getString("_wxapi_create_chatroom_ext_msg");
    }
}
