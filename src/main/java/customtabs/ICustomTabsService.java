package customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of the service. Codes used: updateLong 2, registerCallback 3, prefetchWithList 4,
 * bindUriCallback 7, postStringBundle 8, startSessionBundle 10, sendUriBundle 11. Each code and
 * the order of the written arguments must match the stub that reads them.
 */
public interface ICustomTabsService extends IInterface {
    boolean bindUriCallback(ICustomTabsCallback callback, Uri uri) throws RemoteException;

    int postStringBundle(ICustomTabsCallback callback, String string, Bundle bundle) throws RemoteException;

    boolean prefetchWithList(ICustomTabsCallback callback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException;

    boolean registerCallback(ICustomTabsCallback callback) throws RemoteException;

    boolean sendUriBundle(ICustomTabsCallback callback, Uri uri, Bundle bundle) throws RemoteException;

    boolean startSessionBundle(ICustomTabsCallback callback, Bundle bundle) throws RemoteException;

    boolean updateLong(long value) throws RemoteException;

    public abstract static class ServiceStub
    extends Binder
    implements ICustomTabsService {

        /**
         * Returns null for a null binder. Returns the local object when the binder lives in this
         * process and implements the interface. Otherwise returns a proxy that forwards calls
         * through transact.
         */
        public static ICustomTabsService asInterface(IBinder object) {
            if (object == null) {
                return null;
            }
            IInterface iInterface = object.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (iInterface != null && iInterface instanceof ICustomTabsService) {
                return (ICustomTabsService)iInterface;
            }
            return new ServiceProxy(object);
        }

        /**
         * Returns null until sDefaultImpl is set.
         */
        public static ICustomTabsService getDefaultImpl() {
            return ServiceProxy.sDefaultImpl;
        }

        /**
         * Every method takes two pooled parcels, parcel2 for the request and parcel for the reply.
         * Both are recycled in finally, also when transact or readException throws.
         */
        private static class ServiceProxy
        implements ICustomTabsService {
            public static ICustomTabsService sDefaultImpl;
            private IBinder mRemote;

            ServiceProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean bindUriCallback(ICustomTabsCallback iCustomTabsCallback, Uri uri) throws RemoteException {
                Parcel parcel2 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder.
                    parcel2.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    // A nullable argument is sent as an int flag: 1 followed by the object, or 0
                    // alone. The receiving side reads them in the same order.
                    if (uri != null) {
                        parcel2.writeInt(1);
                        uri.writeToParcel(parcel2, 0);
                    } else {
                        parcel2.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, so the reply is filled when transact
                    // returns. If transact returns false and a default implementation is set, the
                    // call is delegated to it. Without one, the reply is read as usual.
                    if (!this.mRemote.transact(7, parcel2, parcel, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().bindUriCallback(iCustomTabsCallback, uri);
                    }
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    parcel.readException();
                    // Booleans come back as an int, where nonzero means true.
                    return parcel.readInt() != 0;
                } finally {
                    parcel.recycle();
                    parcel2.recycle();
                }
            }

            @Override
            public int postStringBundle(ICustomTabsCallback iCustomTabsCallback, String string, Bundle bundle) throws RemoteException {
                Parcel parcel2 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel2.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    parcel2.writeString(string);
                    if (bundle != null) {
                        parcel2.writeInt(1);
                        bundle.writeToParcel(parcel2, 0);
                    } else {
                        parcel2.writeInt(0);
                    }
                    if (!this.mRemote.transact(8, parcel2, parcel, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().postStringBundle(iCustomTabsCallback, string, bundle);
                    }
                    parcel.readException();
                    // The result is the raw int from the reply.
                    return parcel.readInt();
                } finally {
                    parcel.recycle();
                    parcel2.recycle();
                }
            }

            @Override
            public boolean prefetchWithList(ICustomTabsCallback iCustomTabsCallback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException {
                Parcel parcel2 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel2.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    if (uri != null) {
                        parcel2.writeInt(1);
                        uri.writeToParcel(parcel2, 0);
                    } else {
                        parcel2.writeInt(0);
                    }
                    if (bundle != null) {
                        parcel2.writeInt(1);
                        bundle.writeToParcel(parcel2, 0);
                    } else {
                        parcel2.writeInt(0);
                    }
                    // The list follows the uri and bundle with no presence flag of its own.
                    // writeTypedList records a null list itself.
                    parcel2.writeTypedList(list);
                    if (!this.mRemote.transact(4, parcel2, parcel, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().prefetchWithList(iCustomTabsCallback, uri, bundle, list);
                    }
                    parcel.readException();
                    return parcel.readInt() != 0;
                } finally {
                    parcel.recycle();
                    parcel2.recycle();
                }
            }

            @Override
            public boolean registerCallback(ICustomTabsCallback iCustomTabsCallback) throws RemoteException {
                Parcel parcel2 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel2.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    if (!this.mRemote.transact(3, parcel2, parcel, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().registerCallback(iCustomTabsCallback);
                    }
                    parcel.readException();
                    return parcel.readInt() != 0;
                } finally {
                    parcel.recycle();
                    parcel2.recycle();
                }
            }

            @Override
            public boolean sendUriBundle(ICustomTabsCallback iCustomTabsCallback, Uri uri, Bundle bundle) throws RemoteException {
                Parcel parcel2 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel2.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    if (uri != null) {
                        parcel2.writeInt(1);
                        uri.writeToParcel(parcel2, 0);
                    } else {
                        parcel2.writeInt(0);
                    }
                    if (bundle != null) {
                        parcel2.writeInt(1);
                        bundle.writeToParcel(parcel2, 0);
                    } else {
                        parcel2.writeInt(0);
                    }
                    if (!this.mRemote.transact(11, parcel2, parcel, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().sendUriBundle(iCustomTabsCallback, uri, bundle);
                    }
                    parcel.readException();
                    return parcel.readInt() != 0;
                } finally {
                    parcel.recycle();
                    parcel2.recycle();
                }
            }

            @Override
            public boolean startSessionBundle(ICustomTabsCallback iCustomTabsCallback, Bundle bundle) throws RemoteException {
                Parcel parcel2 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    parcel2.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    if (bundle != null) {
                        parcel2.writeInt(1);
                        bundle.writeToParcel(parcel2, 0);
                    } else {
                        parcel2.writeInt(0);
                    }
                    if (!this.mRemote.transact(10, parcel2, parcel, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().startSessionBundle(iCustomTabsCallback, bundle);
                    }
                    parcel.readException();
                    return parcel.readInt() != 0;
                } finally {
                    parcel.recycle();
                    parcel2.recycle();
                }
            }

            @Override
            public boolean updateLong(long l) throws RemoteException {
                Parcel parcel2 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try {
                    parcel2.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // Only the long is sent. This call carries no callback binder.
                    parcel2.writeLong(l);
                    IBinder iBinder = this.mRemote;
                    if (!iBinder.transact(2, parcel2, parcel, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().updateLong(l);
                    }
                    parcel.readException();
                    return parcel.readInt() != 0;
                } finally {
                    parcel.recycle();
                    parcel2.recycle();
                }
            }
        }

    }

}
