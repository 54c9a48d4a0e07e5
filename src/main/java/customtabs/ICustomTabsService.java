/*
 * Declares the client-side calls into a custom tabs service and turns them into Binder
 * transactions. ServiceStub.asInterface returns the object behind a binder directly when it lives
 * in this process and implements the interface; otherwise it wraps the binder in ServiceProxy.
 * Each proxy method writes the interface token and its arguments into a data parcel and calls
 * transact with a fixed code. It then reads the remote exception header and the result from the
 * reply. When transact returns false and a default implementation is set, the same call goes to
 * that object instead.
 */
package customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICustomTabsService extends IInterface {
    /**
     * ServiceProxy sends each of these methods under its own transaction code, and the code plus
     * the argument order form the contract with the remote side.
     */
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
         * A null binder gives null, and a local hit skips parceling entirely. Any other binder,
         * including a remote one, gets a new proxy on every call.
         */
        public static ICustomTabsService asInterface(IBinder object) {
            if (object == null) {
                return null;
            }
            IInterface iInterface = object.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // A local object that does not implement ICustomTabsService falls through to the
            // proxy.
            if (iInterface != null && iInterface instanceof ICustomTabsService) {
                return (ICustomTabsService)iInterface;
            }
            return new ServiceProxy(object);
        }

        /**
         * Returns the static field the proxies consult when transact returns false; while it is
         * null, no fallback happens.
         */
        public static ICustomTabsService getDefaultImpl() {
            return ServiceProxy.sDefaultImpl;
        }

        /**
         * Every method takes two pooled parcels: data for the request, reply for the answer.
         * Both are recycled in finally, also when transact or readException throws.
         */
        private static class ServiceProxy
        implements ICustomTabsService {
            /**
             * One field shared by all proxies. When transact fails and this is not null, each
             * method delegates to it with the same arguments.
             */
            public static ICustomTabsService sDefaultImpl;
            /**
             * Remote end of every transaction. asBinder returns it so the proxy can itself be
             * written into other parcels.
             */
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
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is written as a null binder rather than skipped, so the
                    // receiver still finds a binder slot at this position.
                    data.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    // Nullable parcelables are written as 1 followed by the object, or as 0 alone,
                    // matching the flag the receiving side reads first.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // If transact returns false and no default is set, execution goes on and reads
                    // the reply as usual.
                    if (!this.mRemote.transact(7, data, reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().bindUriCallback(iCustomTabsCallback, uri);
                    }
                    // readException comes first because the reply starts with the exception
                    // header. It throws if the service reported an exception, before the result
                    // int is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int postStringBundle(ICustomTabsCallback iCustomTabsCallback, String string, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    data.writeString(string);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(8, data, reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().postStringBundle(iCustomTabsCallback, string, bundle);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean prefetchWithList(ICustomTabsCallback iCustomTabsCallback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Parcel.writeTypedList writes the list size, or -1 for a null list, then each
                    // Bundle behind a presence flag.
                    data.writeTypedList(list);
                    if (!this.mRemote.transact(4, data, reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().prefetchWithList(iCustomTabsCallback, uri, bundle, list);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean registerCallback(ICustomTabsCallback iCustomTabsCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    if (!this.mRemote.transact(3, data, reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().registerCallback(iCustomTabsCallback);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean sendUriBundle(ICustomTabsCallback iCustomTabsCallback, Uri uri, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(11, data, reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().sendUriBundle(iCustomTabsCallback, uri, bundle);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean startSessionBundle(ICustomTabsCallback iCustomTabsCallback, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(iCustomTabsCallback != null ? iCustomTabsCallback.asBinder() : null);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(10, data, reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().startSessionBundle(iCustomTabsCallback, bundle);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateLong(long l) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(l);
                    if (!this.mRemote.transact(2, data, reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().updateLong(l);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

}
