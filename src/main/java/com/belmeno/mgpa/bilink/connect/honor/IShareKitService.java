/*
 * Defines a Binder call contract for a share service that covers discovery, publishing, connecting
 * and disconnecting devices, registering an init listener, and sending files. Each call returns an
 * int from the remote side, except sendFile, which returns a sender binder. Stub is the receiving
 * side: onTransact checks the interface token, reads the arguments in a fixed order, calls the
 * abstract method and writes the result to the reply. Proxy is the calling side: it writes the
 * same arguments in the same order and transacts with the matching TRANSACTION_ code. asInterface
 * picks the local object or a new Proxy, and a default implementation can be set once per process
 * to serve calls the remote end reports as unhandled.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IShareKitService extends IInterface {
    /**
     * Listener arguments travel as binder objects, so the service can call them back from another
     * process; the int result is whatever the remote implementation returns, and this interface
     * gives it no meaning.
     */
    int connectDevice(ShareDevice shareDevice, int protocol, int timeout, IShareConnectListener iShareConnectListener) throws RemoteException;

    int disconnectDevice(ShareDevice shareDevice) throws RemoteException;

    int discover(ITransShareDiscoverListener iTransShareDiscoverListener, String str) throws RemoteException;

    int publish(ITransSharePublishListener iTransSharePublishListener, String str) throws RemoteException;

    int registerInitListener(int version, ITransShareInitListener iTransShareInitListener) throws RemoteException;

    /**
     * The sender comes back as a binder from the service, and the caller gets null when the
     * service returns none.
     */
    ITransShareSender sendFile(ShareDevice shareDevice, int protocol, SendFileInfo[] sendFileInfos, ITransShareListener iTransShareListener, byte[] bytes) throws RemoteException;

    int unDiscover(ITransShareDiscoverListener iTransShareDiscoverListener) throws RemoteException;

    int unPublish(ITransSharePublishListener iTransSharePublishListener) throws RemoteException;

    abstract class Stub extends Binder implements IShareKitService {
        /**
         * Every proxy call writes this token first, and every stub case checks it with
         * enforceInterface, so both sides must carry the identical string or the stub rejects the
         * call.
         */
        private static final String DESCRIPTOR = "com.hihonor.sharekit.IShareKitService";
        /**
         * Proxy and onTransact share these codes, so changing one value without the other routes
         * calls to the wrong method. The codes do not follow declaration order: discover is 1 and
         * disconnectDevice is 8.
         */
        static final int TRANSACTION_connectDevice = 7;
        static final int TRANSACTION_disconnectDevice = 8;
        static final int TRANSACTION_discover = 1;
        static final int TRANSACTION_publish = 3;
        static final int TRANSACTION_registerInitListener = 6;
        static final int TRANSACTION_sendFile = 5;
        static final int TRANSACTION_unDiscover = 2;
        static final int TRANSACTION_unPublish = 4;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // hand it back directly to callers in the same process, with no parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is of this type is cast and
         * returned. Anything else is wrapped in a fresh Proxy, so each call with a remote binder
         * creates a new Proxy object.
         */
        public static IShareKitService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IShareKitService)) {
                return new Proxy(iBinder);
            }
            return (IShareKitService) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For code 1598968902 the stub writes only the descriptor into the reply and does not
            // check the token; every other code goes through the switch.
            if (code != 1598968902) {
                switch (code) {
                    case TRANSACTION_discover /* 1 */:
                        // Each case checks the token before reading anything, then reads arguments
                        // exactly in the order the proxy wrote them, here the listener binder and
                        // then the string.
                        data.enforceInterface(DESCRIPTOR);
                        int discover = discover(ITransShareDiscoverListener.Stub.asInterface(data.readStrongBinder()), data.readString());
                        // The no-exception header must come before the result, because the proxy
                        // calls readException before readInt and would misread the reply
                        // otherwise.
                        reply.writeNoException();
                        reply.writeInt(discover);
                        return true;
                    case TRANSACTION_unDiscover /* 2 */:
                        data.enforceInterface(DESCRIPTOR);
                        int unDiscover = unDiscover(ITransShareDiscoverListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(unDiscover);
                        return true;
                    case TRANSACTION_publish /* 3 */:
                        data.enforceInterface(DESCRIPTOR);
                        int publish = publish(ITransSharePublishListener.Stub.asInterface(data.readStrongBinder()), data.readString());
                        reply.writeNoException();
                        reply.writeInt(publish);
                        return true;
                    case TRANSACTION_unPublish /* 4 */:
                        data.enforceInterface(DESCRIPTOR);
                        int unPublish = unPublish(ITransSharePublishListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(unPublish);
                        return true;
                    case TRANSACTION_sendFile /* 5 */:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the reads run in this order:
                        // presence flag, device if the flag is nonzero (otherwise null is passed),
                        // protocol, file array, listener binder, then bytes. This matches the
                        // write order in Proxy.sendFile.
                        ITransShareSender sendFile = sendFile(data.readInt() != 0 ? ShareDevice.CREATOR.createFromParcel(data) : null, data.readInt(), data.createTypedArray(SendFileInfo.CREATOR), ITransShareListener.Stub.asInterface(data.readStrongBinder()), data.createByteArray());
                        reply.writeNoException();
                        // A null sender goes out as a null binder, which the proxy's asInterface
                        // turns back into null.
                        reply.writeStrongBinder(sendFile != null ? sendFile.asBinder() : null);
                        return true;
                    case TRANSACTION_registerInitListener /* 6 */:
                        data.enforceInterface(DESCRIPTOR);
                        int registerInitListener = registerInitListener(data.readInt(), ITransShareInitListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(registerInitListener);
                        return true;
                    case TRANSACTION_connectDevice /* 7 */:
                        data.enforceInterface(DESCRIPTOR);
                        // The reads are the device flag and device, then protocol, then timeout.
                        // Both are plain ints, so swapping these two reads would silently exchange
                        // their values.
                        int connectDevice = connectDevice(data.readInt() != 0 ? ShareDevice.CREATOR.createFromParcel(data) : null, data.readInt(), data.readInt(), IShareConnectListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(connectDevice);
                        return true;
                    case TRANSACTION_disconnectDevice /* 8 */:
                        data.enforceInterface(DESCRIPTOR);
                        int disconnectDevice = disconnectDevice(data.readInt() != 0 ? ShareDevice.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(disconnectDevice);
                        return true;
                    default:
                        // Binder.onTransact handles the base codes and returns false for any other
                        // unknown code.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Each method obtains two Parcels, writes the arguments and makes a synchronous transact
         * (flag 0). It then reads the reply and recycles both Parcels in finally, so they go back
         * to the pool even when readException throws.
         */
        private static class Proxy implements IShareKitService {
            /**
             * This field is static, so one default is shared by every Proxy of this interface; it
             * is set only through Stub.setDefaultImpl.
             */
            public static IShareKitService sDefaultImpl;
            private IBinder mRemote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returning the remote binder rather than this means that passing the proxy onward
                // forwards the original service binder.
                return this.mRemote;
            }

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public int discover(ITransShareDiscoverListener iTransShareDiscoverListener, String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(iTransShareDiscoverListener != null ? iTransShareDiscoverListener.asBinder() : null);
                    data.writeString(str);
                    // If transact returns false and a default is set, the default gets the
                    // original arguments and the reply is never read. Otherwise readException
                    // rethrows any exception the stub recorded, and then the int result is read.
                    // Code 1 here equals TRANSACTION_discover.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().discover(iTransShareDiscoverListener, str);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int unDiscover(ITransShareDiscoverListener iTransShareDiscoverListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(iTransShareDiscoverListener != null ? iTransShareDiscoverListener.asBinder() : null);
                    // Code 2 is TRANSACTION_unDiscover; only the listener binder is sent, so the
                    // stub reads nothing after it.
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unDiscover(iTransShareDiscoverListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int publish(ITransSharePublishListener iTransSharePublishListener, String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(iTransSharePublishListener != null ? iTransSharePublishListener.asBinder() : null);
                    data.writeString(str);
                    if (!this.mRemote.transact(Stub.TRANSACTION_publish, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().publish(iTransSharePublishListener, str);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int unPublish(ITransSharePublishListener iTransSharePublishListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(iTransSharePublishListener != null ? iTransSharePublishListener.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_unPublish, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unPublish(iTransSharePublishListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ITransShareSender sendFile(ShareDevice shareDevice, int protocol, SendFileInfo[] sendFileInfos, ITransShareListener iTransShareListener, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The presence flag is written first: 1 followed by the device's own fields,
                    // or 0 alone for null. The stub's readInt check mirrors this, so a null device
                    // arrives as null.
                    if (shareDevice != null) {
                        data.writeInt(1);
                        shareDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(protocol);
                    // writeTypedArray writes a length of -1 for a null array, which
                    // createTypedArray on the stub side reads back as null.
                    data.writeTypedArray(sendFileInfos, 0);
                    data.writeStrongBinder(iTransShareListener != null ? iTransShareListener.asBinder() : null);
                    // A null byte array is likewise written as length -1 and comes back from
                    // createByteArray as null.
                    data.writeByteArray(bytes);
                    if (!this.mRemote.transact(Stub.TRANSACTION_sendFile, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendFile(shareDevice, protocol, sendFileInfos, iTransShareListener, bytes);
                    }
                    reply.readException();
                    // A null binder in the reply gives null, a binder from this process gives its
                    // local object, and any other binder gives a new ITransShareSender proxy.
                    return ITransShareSender.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int registerInitListener(int version, ITransShareInitListener iTransShareInitListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(version);
                    data.writeStrongBinder(iTransShareInitListener != null ? iTransShareInitListener.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_registerInitListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerInitListener(version, iTransShareInitListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int connectDevice(ShareDevice shareDevice, int protocol, int timeout, IShareConnectListener iShareConnectListener) throws RemoteException {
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
                    data.writeInt(protocol);
                    // Protocol must be written before timeout to match the stub's read order,
                    // since both are bare ints.
                    data.writeInt(timeout);
                    data.writeStrongBinder(iShareConnectListener != null ? iShareConnectListener.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_connectDevice, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().connectDevice(shareDevice, protocol, timeout, iShareConnectListener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int disconnectDevice(ShareDevice shareDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // disconnectDevice sends only the flagged device; with a null device the
                    // parcel holds just the token and a 0.
                    if (shareDevice != null) {
                        data.writeInt(1);
                        shareDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_disconnectDevice, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().disconnectDevice(shareDevice);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Only one default can be installed per process. A second call throws
         * IllegalStateException once a default is set, even with a null argument. A null argument
         * on the first call returns false and sets nothing. For example, setDefaultImpl(new
         * Default()) returns true, getDefaultImpl() then returns that object, and any later
         * setDefaultImpl call throws.
         */
        public static boolean setDefaultImpl(IShareKitService iShareKitService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iShareKitService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iShareKitService;
                return true;
            }
        }

        public static IShareKitService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Every int method returns 0, sendFile returns null and asBinder returns null, so this object
     * has no binder that could be passed to another process.
     */
    class Default implements IShareKitService {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int connectDevice(ShareDevice shareDevice, int protocol, int timeout, IShareConnectListener iShareConnectListener) {
            return 0;
        }

        @Override
        public int disconnectDevice(ShareDevice shareDevice) {
            return 0;
        }

        @Override
        public int discover(ITransShareDiscoverListener iTransShareDiscoverListener, String str) {
            return 0;
        }

        @Override
        public int publish(ITransSharePublishListener iTransSharePublishListener, String str) {
            return 0;
        }

        @Override
        public int registerInitListener(int version, ITransShareInitListener iTransShareInitListener) {
            return 0;
        }

        @Override
        public ITransShareSender sendFile(ShareDevice shareDevice, int protocol, SendFileInfo[] sendFileInfos, ITransShareListener iTransShareListener, byte[] bytes) {
            return null;
        }

        @Override
        public int unDiscover(ITransShareDiscoverListener iTransShareDiscoverListener) {
            return 0;
        }

        @Override
        public int unPublish(ITransSharePublishListener iTransSharePublishListener) {
            return 0;
        }
    }
}
