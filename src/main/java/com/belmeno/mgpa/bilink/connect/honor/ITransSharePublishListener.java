package com.belmeno.mgpa.bilink.connect.honor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the Honor share kit service reports on a published device: connections, incoming shares and status. Transaction codes follow the
 * order of the methods, from 1.
 */
public interface ITransSharePublishListener extends IInterface {

    abstract class Stub extends Binder implements ITransSharePublishListener {
        private static final String DESCRIPTOR = "com.hihonor.sharekit.ITransSharePublishListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransSharePublishListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransSharePublishListener) {
                return (ITransSharePublishListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int errCode = data.readInt();
                    ShareDevice shareDevice = data.readInt() != 0 ? ShareDevice.CREATOR.createFromParcel(data) : null;
                    onConnect(errCode, shareDevice);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onDisconnect(data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    ITransShareReceiver shareReceiver = ITransShareReceiver.Stub.asInterface(data.readStrongBinder());
                    ReceiveData receiveData = data.readInt() != 0 ? ReceiveData.CREATOR.createFromParcel(data) : null;
                    onShareReceive(shareReceiver, receiveData);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    onStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITransSharePublishListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConnect(int errCode, ShareDevice shareDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errCode);
                    if (shareDevice != null) {
                        data.writeInt(1);
                        shareDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnect(int errCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errCode);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onShareReceive(ITransShareReceiver shareReceiver, ReceiveData receiveData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(shareReceiver != null ? shareReceiver.asBinder() : null);
                    if (receiveData != null) {
                        data.writeInt(1);
                        receiveData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStatusChanged(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onConnect(int errCode, ShareDevice shareDevice) throws RemoteException;

    void onDisconnect(int errCode) throws RemoteException;

    void onShareReceive(ITransShareReceiver shareReceiver, ReceiveData receiveData) throws RemoteException;

    void onStatusChanged(int status) throws RemoteException;
}
