/*
 * Defines the cross-process contract a receiving side uses to accept, refuse or abort an incoming
 * share and to learn the sending device, together with the Binder code behind it. A caller gets an
 * implementation from Stub.asInterface. In the same process that is the local Stub subclass;
 * otherwise it is a Proxy that packs each call into a Parcel, sends it under a numeric code and
 * unpacks the int result or device. Stub.onTransact is the other end: it reads arguments in the
 * same order and writes results back. Proxy.sDefaultImpl is static state shared by all proxies and
 * is used only when a transaction comes back unhandled.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 待接收者持有类
 * 聚合了传输功能中与接收相关的功能
 */
public interface ITransShareReceiver extends IInterface {
    /**
     * 确认接收
     * @param path 文件保存路径
     * @param listener 传输结果的监听者
     * @return 错误码
     * @throws RemoteException 远程异常
     */
    int confirm(String path, ITransShareListener listener) throws RemoteException;

    /**
     * 拒绝接收
     * @return 错误码
     * @throws RemoteException 远程异常
     */
    int reject() throws RemoteException;

    /**
     * 取消接收
     * @return 错误码
     * @throws RemoteException 远程异常
     */
    int cancelReceive() throws RemoteException;

    /**
     * 获取发送端设备信息
     * @return 发送端设备，可能为 null
     * @throws RemoteException 远程异常
     */
    ShareDevice getSenderDevice() throws RemoteException;

    /**
     * Base for the implementing side: subclasses supply the four interface methods, and Binder
     * delivers incoming calls to onTransact, which maps each code to one of them.
     */
    abstract class Stub extends Binder implements ITransShareReceiver {
        /**
         * The same string appears as a literal in every token write, enforceInterface check and
         * local lookup below, so all copies must stay identical or calls are rejected.
         */
        private static final String DESCRIPTOR = "com.hihonor.sharekit.ITransShareReceiver";
        /**
         * The proxy passes the literal values 1 to 4 and onTransact switches on the same literals,
         * so renumbering a code means changing all three places.
         */
        static final int TRANSACTION_confirm = 1;
        static final int TRANSACTION_cancelReceive = 2;
        static final int TRANSACTION_reject = 3;
        static final int TRANSACTION_getSenderDevice = 4;

        private static class Proxy implements ITransShareReceiver {
            /**
             * Process-wide fallback shared by every proxy of this interface, filled at most once
             * through Stub.setDefaultImpl.
             */
            public static ITransShareReceiver sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the token, then the path, then the listener binder, which is the order
             * onTransact reads them; a null listener travels as a null binder and arrives as null
             * because asInterface returns null for it.
             */
            public int confirm(String target, ITransShareListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.sharekit.ITransShareReceiver");
                    data.writeString(target);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // When transact returns false and a default exists, the call goes to the
                    // default instead; otherwise readException rethrows any exception the stub
                    // recorded before the int is read.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().confirm(target, listener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int cancelReceive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.sharekit.ITransShareReceiver");
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().cancelReceive();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int reject() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.sharekit.ITransShareReceiver");
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().reject();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.hihonor.sharekit.ITransShareReceiver";
            }

            public ShareDevice getSenderDevice() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.sharekit.ITransShareReceiver");
                    if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSenderDevice();
                    }
                    reply.readException();
                    // The reply starts with a flag int: 0 gives null, and any other value means a
                    // ShareDevice follows and is rebuilt by its CREATOR.
                    return reply.readInt() != 0 ? ShareDevice.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor so that asInterface in the same process
            // finds it through queryLocalInterface and skips parceling.
            attachInterface(this, "com.hihonor.sharekit.ITransShareReceiver");
        }

        /**
         * A null binder gives null; a local object implementing this interface is returned as is;
         * anything else is wrapped in a new Proxy.
         */
        public static ITransShareReceiver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.sharekit.ITransShareReceiver");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ITransShareReceiver)) {
                return new Proxy(iBinder);
            }
            return (ITransShareReceiver) queryLocalInterface;
        }

        public static ITransShareReceiver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The already-set check runs before the null check, so a second call throws even when
         * given null. A first call with null returns false and leaves the slot empty, so a later
         * non-null call still succeeds and returns true.
         */
        public static boolean setDefaultImpl(ITransShareReceiver iTransShareReceiver) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }else if (iTransShareReceiver == null) {
                return false;
            }else {
                Proxy.sDefaultImpl = iTransShareReceiver;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code calls enforceInterface first, which fails the call if the caller's token
         * differs from the descriptor. It then runs the method and writes writeNoException ahead
         * of the result, so the proxy's readException finds a clean header.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This one code is answered with the descriptor string alone, without a token check;
            // any code outside 1 to 4 falls through to Binder's own handling.
            if (code != 1598968902) {
                int confirm;
                if (code != 1) {
                    int reject;
                    if (code != 2) {
                        if (code != 3) {
                            ShareDevice senderDevice;
                            if (code != 4) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            data.enforceInterface("com.hihonor.sharekit.ITransShareReceiver");
                            senderDevice = getSenderDevice();
                            reply.writeNoException();
                            // Writes the 1 or 0 presence flag that Proxy.getSenderDevice reads
                            // before it decides whether a device follows.
                            if (senderDevice != null) {
                                reply.writeInt(1);
                                senderDevice.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        data.enforceInterface("com.hihonor.sharekit.ITransShareReceiver");
                        reject = reject();
                        reply.writeNoException();
                        reply.writeInt(reject);
                        return true;
                    }
                    data.enforceInterface("com.hihonor.sharekit.ITransShareReceiver");
                    // Code 2 runs cancelReceive; the variable only holds its int result.
                    reject = cancelReceive();
                    reply.writeNoException();
                    reply.writeInt(reject);
                    return true;
                }
                data.enforceInterface("com.hihonor.sharekit.ITransShareReceiver");
                // Reads the path and then the listener binder, in the order Proxy.confirm wrote
                // them.
                confirm = confirm(data.readString(), ITransShareListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(confirm);
                return true;
            }
            reply.writeString("com.hihonor.sharekit.ITransShareReceiver");
            return true;
        }
    }

    /**
     * Does nothing: every method returns 0 or null, and asBinder is null, so it has no Binder
     * identity of its own.
     */
    class Default implements ITransShareReceiver {
        public IBinder asBinder() {
            return null;
        }

        public int cancelReceive() {
            return 0;
        }

        public int confirm(String str, ITransShareListener iTransShareListener) {
            return 0;
        }

        public ShareDevice getSenderDevice() {
            return null;
        }

        public int reject() {
            return 0;
        }
    }
}
