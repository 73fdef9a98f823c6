/*
 * Binder interface that carries connect and disconnect callbacks between processes. Stub receives
 * transactions and unpacks each parcel into onConnect or onDisconnect, Proxy packs the same calls
 * into parcels for a remote binder, and Default provides no-op methods. asInterface chooses
 * between a local implementation and a new Proxy. Both sides must agree on the descriptor string
 * and the transaction codes. A static default implementation, which can be set only once, receives
 * calls that the remote binder reports as not handled.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IShareConnectListener extends IInterface {

    public static abstract class Stub extends Binder implements IShareConnectListener {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface;
         * it must equal the literal written in Proxy.
         */
        private static final String DESCRIPTOR = "com.hihonor.sharekit.IShareConnectListener";
        /**
         * onTransact and Proxy compare against the literals 1 and 2, so these constants must stay
         * in step with them.
         */
        static final int TRANSACTION_onConnect = 1;
        static final int TRANSACTION_onDisconnect = 2;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface finds it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IShareConnectListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // In the same process the stub itself is returned and calls go to it directly.
            // Otherwise, or when the local object is some other type, calls are wrapped in a Proxy
            // that uses transact.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IShareConnectListener)) {
                return new Proxy(iBinder);
            }
            return (IShareConnectListener) queryLocalInterface;
        }

        public static IShareConnectListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Once a default is set, any further call throws, even with null. Before that, passing
         * null returns false and leaves the default unset.
         */
        public static boolean setDefaultImpl(IShareConnectListener iShareConnectListener) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iShareConnectListener != null) {
                Proxy.sDefaultImpl = iShareConnectListener;
                return true;
            } else {
                return false;
            }
        }

        @Override // android.os.Binder, android.os.IBinder
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is onConnect and code 2 is onDisconnect. One other code is answered with the
            // descriptor, and every remaining code goes to Binder's own handling.
            if (code != 1) {
                if (code != 2) {
                    if (code == 1598968902) {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    return super.onTransact(code, data, reply, flags);
                }
                // enforceInterface consumes the token first, so the next int read is the error
                // code.
                data.enforceInterface(DESCRIPTOR);
                onDisconnect(data.readInt());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // The layout matches Proxy.onConnect: the error code, then a flag int, then device
            // data only when the flag is non-zero, so a null device arrives as null.
            onConnect(data.readInt(), data.readInt() != 0 ? ShareDevice.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IShareConnectListener {
            /**
             * Fallback shared by every Proxy, set through Stub.setDefaultImpl.
             */
            public static IShareConnectListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.hihonor.sharekit.IShareConnectListener";
            }

            @Override // com.belmeno.mgpa.bilink.connect.honor.IShareConnectListener
            public void onConnect(int errCode, ShareDevice shareDevice) throws RemoteException {
                // One pooled parcel carries the arguments and one carries the reply; both are
                // recycled in finally, even if transact throws.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.sharekit.IShareConnectListener");
                    obtain.writeInt(errCode);
                    // The 1 or 0 flag tells Stub.onTransact whether device data follows.
                    if (shareDevice != null) {
                        obtain.writeInt(1);
                        shareDevice.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // If transact returns false and a default is set, the call goes to the default
                    // locally. Otherwise readException rethrows any exception the remote wrote
                    // into the reply.
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onConnect(errCode, shareDevice);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.belmeno.mgpa.bilink.connect.honor.IShareConnectListener
            public void onDisconnect(int errCode) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.sharekit.IShareConnectListener");
                    obtain.writeInt(errCode);
                    // Same fallback rule as onConnect, with transaction code 2.
                    if (this.mRemote.transact(2, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onDisconnect(errCode);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to pass to another
     * process.
     */
    public static class Default implements IShareConnectListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.belmeno.mgpa.bilink.connect.honor.IShareConnectListener
        public void onConnect(int errCode, ShareDevice shareDevice) {
        }

        @Override // com.belmeno.mgpa.bilink.connect.honor.IShareConnectListener
        public void onDisconnect(int errCode) {
        }
    }

    void onConnect(int errCode, ShareDevice shareDevice) throws RemoteException;

    void onDisconnect(int errCode) throws RemoteException;
}
