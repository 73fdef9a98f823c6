/*
 * Defines the cross-process contract a sending side uses to read a transfer's id, learn the
 * receiving device and cancel the send. Stub.asInterface returns either the local Stub subclass or
 * a Proxy that marshals each call into a Parcel under codes 1 to 3. Stub.onTransact unpacks those
 * calls, runs the method and writes back an int or an optional ShareDevice. Proxy.sDefaultImpl is
 * a static fallback, consulted only when transact reports a call as unhandled.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 发送者持有类
 * 聚合了传输功能中与发送相关的功能
 */
public interface ITransShareSender extends IInterface {
    /**
     * 获取当前任务的ID
     * @return 传输ID
     * @throws RemoteException 远程异常
     */
    int getTransId() throws RemoteException;

    /**
     * 获取传输的接收端信息
     * @return 接收端信息
     * @throws RemoteException 远程异常
     */
    ShareDevice getReceiverDevice() throws RemoteException;

    /**
     * 取消传输任务
     * @return 错误码
     * @throws RemoteException 远程异常
     */
    int cancelSend() throws RemoteException;

    abstract class Stub extends Binder implements ITransShareSender {
        private static final String DESCRIPTOR = "com.hihonor.sharekit.ITransShareSender";
        /**
         * These codes must agree with the literals in the proxy and in onTransact: 1 cancels, 2
         * fetches the receiver device and 3 fetches the id.
         */
        static final int TRANSACTION_cancelSend = 1;
        static final int TRANSACTION_getReceiverDevice = 2;
        static final int TRANSACTION_getTransId = 3;

        /**
         * Forwards each call over the wrapped IBinder and waits for the reply; both parcels are
         * recycled in finally on every path.
         */
        private static class Proxy implements ITransShareSender {
            public static ITransShareSender sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int cancelSend() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.sharekit.ITransShareSender");
                    // A false result from transact with a default set sends the call to that
                    // default; otherwise readException rethrows what the stub recorded before the
                    // int is read.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().cancelSend();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.hihonor.sharekit.ITransShareSender";
            }

            public ShareDevice getReceiverDevice() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.sharekit.ITransShareSender");
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getReceiverDevice();
                    }
                    reply.readException();
                    // Flag 0 means no receiver device and yields null; a nonzero flag means a
                    // ShareDevice follows and is rebuilt by its CREATOR.
                    return reply.readInt() != 0 ? ShareDevice.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getTransId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.sharekit.ITransShareSender");
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTransId();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.hihonor.sharekit.ITransShareSender");
        }

        /**
         * A null binder gives null, a local implementation is returned directly, and any other
         * binder is wrapped in a Proxy.
         */
        public static ITransShareSender asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.sharekit.ITransShareSender");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ITransShareSender)) {
                return new Proxy(iBinder);
            }
            return (ITransShareSender) queryLocalInterface;
        }

        public static ITransShareSender getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Throws when a default already exists, even for a null argument. Null on the first call
         * returns false and leaves the slot empty, so a later non-null call still returns true.
         */
        public static boolean setDefaultImpl(ITransShareSender iTransShareSender) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }else if (iTransShareSender == null) {
                return false;
            }else {
                Proxy.sDefaultImpl = iTransShareSender;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every known code checks the token with enforceInterface, runs the method, then writes
         * writeNoException followed by the result, matching what the proxy reads.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This one code gets only the descriptor string as its reply and no token check; codes
            // other than 1 to 3 go to Binder's own onTransact.
            if (code != 1598968902) {
                if (code != 1) {
                    if (code != 2) {
                        if (code != 3) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        data.enforceInterface("com.hihonor.sharekit.ITransShareSender");
                        int transId = getTransId();
                        reply.writeNoException();
                        reply.writeInt(transId);
                        return true;
                    }
                    data.enforceInterface("com.hihonor.sharekit.ITransShareSender");
                    ShareDevice receiverDevice = getReceiverDevice();
                    reply.writeNoException();
                    // The 1 or 0 flag tells Proxy.getReceiverDevice whether device fields follow.
                    if (receiverDevice != null) {
                        reply.writeInt(1);
                        receiverDevice.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                data.enforceInterface("com.hihonor.sharekit.ITransShareSender");
                int cancelSend = cancelSend();
                reply.writeNoException();
                reply.writeInt(cancelSend);
                return true;
            }
            reply.writeString("com.hihonor.sharekit.ITransShareSender");
            return true;
        }
    }

    /**
     * Every method returns 0 or null and asBinder is null; nothing is sent anywhere.
     */
    class Default implements ITransShareSender {
        public IBinder asBinder() {
            return null;
        }

        public int cancelSend() {
            return 0;
        }

        public ShareDevice getReceiverDevice() {
            return null;
        }

        public int getTransId() {
            return 0;
        }
    }
}
