/*
 * Defines the Binder callback contract that reports discovery events: a status int, and a device
 * that was found, lost or changed. The Stub side checks each call's token, reads the arguments and
 * invokes the matching abstract method, replying with only a no-exception header. The Proxy side
 * parcels the same arguments and transacts synchronously. asInterface returns the local object
 * in-process or wraps a remote binder in a Proxy, a default set once per process takes over calls
 * the remote end does not handle, and Default ignores every event.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransShareDiscoverListener extends IInterface {
    void onDeviceChanged(ShareDevice shareDevice) throws RemoteException;

    void onDeviceFound(ShareDevice shareDevice) throws RemoteException;

    void onDeviceLost(ShareDevice shareDevice) throws RemoteException;

    void onStatusChanged(int status) throws RemoteException;

    abstract class Stub extends Binder implements ITransShareDiscoverListener {
        /**
         * Both sides must carry this exact token, because every proxy call writes it and every
         * stub branch except the descriptor query checks it.
         */
        private static final String DESCRIPTOR = "com.hihonor.sharekit.ITransShareDiscoverListener";
        /**
         * The codes run onStatusChanged 1, onDeviceFound 2, onDeviceLost 3 and onDeviceChanged 4,
         * and Proxy and onTransact must agree on each.
         */
        static final int TRANSACTION_onDeviceChanged = 4;
        static final int TRANSACTION_onDeviceFound = 2;
        static final int TRANSACTION_onDeviceLost = 3;
        static final int TRANSACTION_onStatusChanged = 1;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same lookup as the service stub: null gives null, an in-process binder of this type is
         * returned as is, and anything else gets a new Proxy.
         */
        public static ITransShareDiscoverListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof ITransShareDiscoverListener)) {
                return new Proxy(iBinder);
            }
            return (ITransShareDiscoverListener) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The dispatch uses nested ifs rather than a switch. The descriptor query code comes
            // first, then 1 for status, then 2, 3 and 4, and any other code is passed to
            // Binder.onTransact.
            if (code != 1598968902) {
                if (code != 1) {
                    // shareDevice stays null unless the presence flag read below is nonzero, so a
                    // proxy call made with a null device reaches the callback as null.
                    ShareDevice shareDevice = null;
                    if (code == 2) {
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            shareDevice = ShareDevice.CREATOR.createFromParcel(data);
                        }
                        onDeviceFound(shareDevice);
                        reply.writeNoException();
                        return true;
                    } else if (code == 3) {
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            shareDevice = ShareDevice.CREATOR.createFromParcel(data);
                        }
                        onDeviceLost(shareDevice);
                        reply.writeNoException();
                        return true;
                    } else if (code != 4) {
                        return super.onTransact(code, data, reply, flags);
                    } else {
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            shareDevice = ShareDevice.CREATOR.createFromParcel(data);
                        }
                        onDeviceChanged(shareDevice);
                        reply.writeNoException();
                        return true;
                    }
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    // The status arrives as a bare int that is passed through unchanged; no range
                    // is checked here.
                    onStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Each callback builds a fresh Parcel pair and recycles both in finally. The calls are
         * void, so the reply carries only the exception header.
         */
        private static class Proxy implements ITransShareDiscoverListener {
            public static ITransShareDiscoverListener sDefaultImpl;
            private IBinder mRemote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onStatusChanged(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(status);
                    // The test is inverted compared with the service proxy. When transact
                    // succeeds, or no default is set, the reply's exception header is read and any
                    // remote exception is rethrown. Only an unhandled transaction with a default
                    // present is routed to the default.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onStatusChanged(status);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceFound(ShareDevice shareDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The flag is written first: 1 plus the device fields, or 0 for null. This
                    // mirrors the stub's readInt check for codes 2, 3 and 4.
                    if (shareDevice != null) {
                        data.writeInt(1);
                        shareDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDeviceFound(shareDevice);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceLost(ShareDevice shareDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (shareDevice != null) {
                        data.writeInt(1);
                        shareDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_onDeviceLost, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDeviceLost(shareDevice);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceChanged(ShareDevice shareDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (shareDevice != null) {
                        data.writeInt(1);
                        shareDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 4 must match the stub's last branch; any other value would land in
                    // Binder.onTransact and return false.
                    if (this.mRemote.transact(Stub.TRANSACTION_onDeviceChanged, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDeviceChanged(shareDevice);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The same once-only rule applies: a second call throws IllegalStateException when a
         * default already exists, and a null argument on the first call returns false and stores
         * nothing.
         */
        public static boolean setDefaultImpl(ITransShareDiscoverListener iTransShareDiscoverListener) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iTransShareDiscoverListener == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iTransShareDiscoverListener;
                return true;
            }
        }

        public static ITransShareDiscoverListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Every callback body is empty and asBinder returns null, so events delivered here are dropped
     * without effect.
     */
    class Default implements ITransShareDiscoverListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onDeviceChanged(ShareDevice shareDevice) {
        }

        @Override
        public void onDeviceFound(ShareDevice shareDevice) {
        }

        @Override
        public void onDeviceLost(ShareDevice shareDevice) {
        }

        @Override
        public void onStatusChanged(int status) {
        }
    }
}
