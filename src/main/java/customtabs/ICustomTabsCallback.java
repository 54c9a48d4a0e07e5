/*
 * Declares the callbacks a custom tabs service sends back to the client, with CallbackStub as the
 * Binder that receives them. onTransact checks the interface token and unpacks arguments from the
 * data parcel in the order the sender wrote them. It then calls the matching abstract method and
 * writes a no-exception header to the reply. Codes 2 to 7 map to onIntBundleEvent, callExtra,
 * onBundleReceived, onNamedBundle, onUriResult and callWithResult. One special code returns the
 * descriptor string, and any other code goes to Binder's own handling.
 */
package customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsCallback extends IInterface {
    void callExtra(String string, Bundle bundle) throws RemoteException;

    Bundle callWithResult(String string, Bundle bundle) throws RemoteException;

    void onBundleReceived(Bundle bundle) throws RemoteException;

    void onIntBundleEvent(int i, Bundle bundle) throws RemoteException;

    void onNamedBundle(String string, Bundle bundle) throws RemoteException;

    void onUriResult(int i, Uri uri, boolean bl, Bundle bundle) throws RemoteException;

    public abstract static class CallbackStub
    extends Binder
    implements ICustomTabsCallback {
        public CallbackStub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the object
            // itself within the same process.
            this.attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int n, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (n != 1598968902) {
                switch (n) {
                    // Unknown codes fall through to Binder's default handling, which decides the
                    // return value.
                    default: {
                        return super.onTransact(n, data, reply, flags);
                    }
                    case 7: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        // A nullable Bundle arrives as an int flag, where nonzero means the Bundle
                        // follows. The reads must keep the sender's order of string, then flag,
                        // then Bundle.
                        Bundle result = this.callWithResult(data.readString(), (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null));
                        reply.writeNoException();
                        // Reply layout after the exception header is 1 followed by the Bundle, or
                        // 0 alone when the result is null.
                        if (result != null) {
                            reply.writeInt(1);
                            result.writeToParcel(reply, 1);
                            return true;
                        }
                        reply.writeInt(0);
                        return true;
                    }
                    case 6: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        // n is reused here to hold the int argument, since the code has already
                        // been dispatched.
                        n = data.readInt();
                        Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                        boolean bl = data.readInt() != 0;
                        Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        this.onUriResult(n, uri, bl, bundle);
                        reply.writeNoException();
                        return true;
                    }
                    case 5: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String string = data.readString();
                        Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        this.onNamedBundle(string, bundle);
                        reply.writeNoException();
                        return true;
                    }
                    case 4: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        this.onBundleReceived(bundle);
                        reply.writeNoException();
                        return true;
                    }
                    case 3: {
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String string = data.readString();
                        Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                        this.callExtra(string, bundle);
                        reply.writeNoException();
                        return true;
                    }
                    // Code 2 has no body in the switch, so it leaves the switch and runs the block
                    // below. That block reads an int and an optional Bundle for onIntBundleEvent.
                    case 2: 
                }
                data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                n = data.readInt();
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                this.onIntBundleEvent(n, bundle);
                reply.writeNoException();
                return true;
            }
            // Answers the descriptor query by writing the interface name into the reply.
            reply.writeString("android.support.customtabs.ICustomTabsCallback");
            return true;
        }
    }

}
