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

    /**
     * Receiving side of the callback interface. Transaction codes 2 to 7 map to the methods below
     * and must match the sending side.
     */
    public abstract static class CallbackStub
    extends Binder
    implements ICustomTabsCallback {
        public CallbackStub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int n, Parcel object, Parcel parcel, int n2) throws RemoteException {
            // Transaction 1598968902 is answered with just the descriptor string, without
            // enforceInterface.
            if (n != 1598968902) {
                switch (n) {
                    default: {
                        return super.onTransact(n, object, parcel, n2);
                    }
                    case 7: {
                        object.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        // Each nullable argument is preceded by an int flag. Nonzero means the
                        // object follows, and 0 means null.
                        Bundle result = this.callWithResult(object.readString(), (object.readInt() != 0 ? Bundle.CREATOR.createFromParcel(object) : null));
                        parcel.writeNoException();
                        // The reply carries flag 1 followed by the bundle, or flag 0 alone when
                        // the result is null.
                        if (result != null) {
                            parcel.writeInt(1);
                            result.writeToParcel(parcel, 1);
                            return true;
                        }
                        parcel.writeInt(0);
                        return true;
                    }
                    case 6: {
                        object.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        n = object.readInt();
                        Uri uri = object.readInt() != 0 ? Uri.CREATOR.createFromParcel(object) : null;
                        // Fields are read in the order the sender wrote them. The boolean travels
                        // as an int.
                        boolean bl = object.readInt() != 0;
                        Bundle bundle = object.readInt() != 0 ? Bundle.CREATOR.createFromParcel(object) : null;
                        this.onUriResult(n, uri, bl, bundle);
                        parcel.writeNoException();
                        return true;
                    }
                    case 5: {
                        object.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String string = object.readString();
                        Bundle bundle = object.readInt() != 0 ? Bundle.CREATOR.createFromParcel(object) : null;
                        this.onNamedBundle(string, bundle);
                        parcel.writeNoException();
                        return true;
                    }
                    case 4: {
                        object.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        Bundle bundle = object.readInt() != 0 ? Bundle.CREATOR.createFromParcel(object) : null;
                        this.onBundleReceived(bundle);
                        parcel.writeNoException();
                        return true;
                    }
                    case 3: {
                        object.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String string = object.readString();
                        Bundle bundle = object.readInt() != 0 ? Bundle.CREATOR.createFromParcel(object) : null;
                        this.callExtra(string, bundle);
                        parcel.writeNoException();
                        return true;
                    }
                    // Case 2 has no body and leaves the switch, so the code below runs only for
                    // code 2. Every other unknown code returns from default.
                    case 2: 
                }
                object.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                n = object.readInt();
                Bundle bundle = object.readInt() != 0 ? Bundle.CREATOR.createFromParcel(object) : null;
                this.onIntBundleEvent(n, bundle);
                parcel.writeNoException();
                return true;
            }
            parcel.writeString("android.support.customtabs.ICustomTabsCallback");
            return true;
        }
    }

}
