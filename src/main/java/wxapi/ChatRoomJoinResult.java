package wxapi;

import android.os.Bundle;

import wxbase.WxBaseResult;

public class ChatRoomJoinResult extends WxBaseResult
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
        
        // Base fields are read first. This is null when the bundle lacks the key.
        extMsg = bundle.getString("_wxapi_join_chatroom_ext_msg");
    }

}
