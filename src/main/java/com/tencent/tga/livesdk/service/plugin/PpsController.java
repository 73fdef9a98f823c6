package com.tencent.tga.livesdk.service.plugin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client of PpsBinder's protocol: each call writes the interface token and its arguments, and a
 * failed reply (status 1) becomes a RemoteException with the service's message. The boolean calls
 * return the reply's "1" or "0".
 */
public class PpsController {

    private interface Arguments {
        void writeTo(Parcel data);
    }

    private final IBinder mRemote;

    public PpsController(IBinder binder) {
        mRemote = binder;
    }

    public void init(final String token, String context) throws RemoteException {
        final byte[] bytes = context == null ? new byte[0] : context.getBytes();
        call(PpsBinder.TRANSACTION_init, data -> {
            data.writeString(token);
            data.writeInt(bytes.length);
            data.writeByteArray(bytes);
        });
    }

    public void firePlugin(final String token, final int position) throws RemoteException {
        call(PpsBinder.TRANSACTION_firePlugin, data -> {
            data.writeString(token);
            data.writeInt(position);
        });
    }

    public boolean available(final int position) throws RemoteException {
        return "1".equals(call(PpsBinder.TRANSACTION_avaiable, data -> data.writeInt(position)));
    }

    public boolean initSimulateBattle(String message) throws RemoteException {
        return callWithMessage(PpsBinder.TRANSACTION_initSimulateBattle, message);
    }

    public boolean callPluginMidasBack(String message) throws RemoteException {
        return callWithMessage(PpsBinder.TRANSACTION_callPluginMidasBack, message);
    }

    public boolean updateStartParams(String message) throws RemoteException {
        return callWithMessage(PpsBinder.TRANSACTION_updateStartParams, message);
    }

    public boolean initFriendShip(String message) throws RemoteException {
        return callWithMessage(PpsBinder.TRANSACTION_initFriendShip, message);
    }

    public boolean initHeroInfo(String message) throws RemoteException {
        return callWithMessage(PpsBinder.TRANSACTION_initHeroInfo, message);
    }

    public boolean callPluginMidasPayForRecommendGoodsBack(String message) throws RemoteException {
        return callWithMessage(PpsBinder.TRANSACTION_callPluginMidasPayForRecommendGoodsBack, message);
    }

    private boolean callWithMessage(int code, final String message) throws RemoteException {
        return "1".equals(call(code, data -> data.writeString(message)));
    }

    /** The first string of a successful reply (null when it has none). */
    private String call(int code, Arguments arguments) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(PpsBinder.TAG);
            arguments.writeTo(data);
            mRemote.transact(code, data, reply, 0);
            int status = reply.readInt();
            String first = reply.dataAvail() > 0 ? reply.readString() : null;
            if (status != PpsBinder.TRANSACTION_CODE_NO_EXCEPTION) {
                String message = reply.dataAvail() > 0 ? reply.readString() : first;
                throw new RemoteException(String.valueOf(message));
            }
            return first;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
