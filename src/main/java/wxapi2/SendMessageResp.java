package wxapi2;

import android.os.Bundle;

import rl.b_2;

public class SendMessageResp extends b_2{
    public SendMessageResp(Bundle bundle) {
        a(bundle);
    }

    @Override
    public void a(Bundle bundle) {
        // No fields of its own; only the superclass reads the bundle.
        super.a(bundle);
    }

}
