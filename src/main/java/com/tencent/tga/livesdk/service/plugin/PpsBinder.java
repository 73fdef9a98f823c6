/*
 * Decodes incoming binder transactions for PluginProcessService. Each handled code checks the TAG
 * interface token, reads its arguments in a fixed order, and calls the matching service method. It
 * then writes a status int to the reply, TRANSACTION_CODE_NO_EXCEPTION or
 * TRANSACTION_CODE_FAILED_EXCEPTION. A caller must write the same token and arguments in the same
 * order, and read the reply in the layout of that code. Codes not handled here go to
 * Binder.onTransact.
 */
package com.tencent.tga.livesdk.service.plugin;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.tga.livesdk.uitl.TGAPluginConstant;

public class PpsBinder extends Binder {

    /**
     * Status values, written first in the reply of every handled code. They share numbers with the
     * transaction codes but are a separate set.
     */
    final static int TRANSACTION_CODE_NO_EXCEPTION = 0;
    final static int TRANSACTION_CODE_FAILED_EXCEPTION = 1;

    /**
     * Transaction codes 1 to 9; a caller must send the same numbers.
     */
    final static int TRANSACTION_init = 1;
    final static int TRANSACTION_firePlugin = 2;
    final static int TRANSACTION_avaiable = 3;
    final static int TRANSACTION_initSimulateBattle = 4;
    final static int TRANSACTION_callPluginMidasBack = 5;
    final static int TRANSACTION_updateStartParams = 6;
    final static int TRANSACTION_initFriendShip = 7;
    final static int TRANSACTION_initHeroInfo = 8;
    final static int TRANSACTION_callPluginMidasPayForRecommendGoodsBack = 9;


    public static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + "PpsBinder";

    private final PluginProcessService mPps;

    /**
     * Package-private; PluginProcessService.onBind creates one for each bind.
     */
    PpsBinder(PluginProcessService pps) {
        mPps = pps;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Log.e(TAG, "PpsBinder onTransact code = " + code);
        Log.e(TAG, "PpsBinder onTransact data = " + data);
        Log.e(TAG, "PpsBinder onTransact reply = " + reply);
        Log.e(TAG, "PpsBinder onTransact flags = " + flags);
        switch (code) {
            case TRANSACTION_init: {
                // enforceInterface throws SecurityException when the caller's interface token is
                // not TAG.
                data.enforceInterface(TAG);
                String token = data.readString();
                // Layout: token string, then a length int, then a byte array of that length.
                int size = data.readInt();
                // Rejects a negative length, or one larger than the bytes left in the parcel,
                // before allocating. The reply is status 1 plus a message.
                if (size < 0 || size > data.dataAvail()) {
                    reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION);
                    reply.writeString("invalid data size: " + size);
                    return true;
                }
                byte[] baseData = new byte[size];
                // readByteArray expects the array as written by writeByteArray, and that array's
                // own length must equal size.
                data.readByteArray(baseData);

                try {
                    // The bytes are decoded with the platform default charset.
                    mPps.init(token, new String(baseData));
                    reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION);
                    reply.writeString(e.getMessage());
                }
                return true;
            }
            case TRANSACTION_firePlugin: {
                data.enforceInterface(TAG);
                String token = data.readString();
                // Layout: token string, then position int. A successful reply is the status alone.
                int position = data.readInt();
                try {
                    mPps.firePlugin(token, position);
                    reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION);
                } catch (Exception e) {
                    reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION);
                    reply.writeString(e.getMessage());
                    e.printStackTrace();
                }
                return true;
            }
            case TRANSACTION_avaiable: {
                data.enforceInterface(TAG);
                int position = data.readInt();
                try {
                    // Reply: status, then "1" or "0". On failure "0" is written before the
                    // message, so the answer string sits in the same slot either way.
                    boolean available = mPps.available(position);
                    reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION);
                    reply.writeString(available ? "1" : "0");
                } catch (Exception e) {
                    reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION);
                    reply.writeString("0");
                    reply.writeString(e.getMessage());
                }
                return true;
            }
            case TRANSACTION_initSimulateBattle: {
                data.enforceInterface(TAG);
                String message = data.readString();
                try {
                    // Same reply layout as the availability check. The service method returns true
                    // unless it throws, so success always gives "1".
                    boolean available = mPps.initSimulateBattle(message);
                    reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION);
                    reply.writeString(available ? "1" : "0");
                } catch (Exception e) {
                    reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION);
                    reply.writeString("0");
                    reply.writeString(e.getMessage());
                }
                return true;
            }

            // This case and the ones below follow the same pattern: one message string in; status
            // plus "1" or "0" out, with the exception message added on failure.
            case TRANSACTION_callPluginMidasBack: {
                data.enforceInterface(TAG);
                String message = data.readString();
                try {
                    boolean available = mPps.callPluginMidasBack(message);
                    reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION);
                    reply.writeString(available ? "1" : "0");
                } catch (Exception e) {
                    reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION);
                    reply.writeString("0");
                    reply.writeString(e.getMessage());
                }
                return true;
            }
            case TRANSACTION_updateStartParams: {
                data.enforceInterface(TAG);
                String message = data.readString();
                try {
                    boolean available = mPps.updateStartParams(message);
                    reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION);
                    reply.writeString(available ? "1" : "0");
                } catch (Exception e) {
                    reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION);
                    reply.writeString("0");
                    reply.writeString(e.getMessage());
                }
                return true;
            }
            case TRANSACTION_initFriendShip: {
                data.enforceInterface(TAG);
                String message = data.readString();
                try {
                    boolean available = mPps.initFriendShip(message);
                    reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION);
                    reply.writeString(available ? "1" : "0");
                } catch (Exception e) {
                    reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION);
                    reply.writeString("0");
                    reply.writeString(e.getMessage());
                }
                return true;
            }
            case TRANSACTION_initHeroInfo: {
                data.enforceInterface(TAG);
                String message = data.readString();
                try {
                    boolean available = mPps.initHeroInfo(message);
                    reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION);
                    reply.writeString(available ? "1" : "0");
                } catch (Exception e) {
                    reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION);
                    reply.writeString("0");
                    reply.writeString(e.getMessage());
                }
                return true;
            }
            case TRANSACTION_callPluginMidasPayForRecommendGoodsBack: {
                data.enforceInterface(TAG);
                String message = data.readString();
                try {
                    boolean available = mPps.callPluginMidasPayForRecommendGoodsBack(message);
                    reply.writeInt(TRANSACTION_CODE_NO_EXCEPTION);
                    reply.writeString(available ? "1" : "0");
                } catch (Exception e) {
                    reply.writeInt(TRANSACTION_CODE_FAILED_EXCEPTION);
                    reply.writeString("0");
                    reply.writeString(e.getMessage());
                }
                return true;
            }
            // Answers Binder's interface-descriptor query with TAG, the same token that
            // enforceInterface expects.
            case INTERFACE_TRANSACTION: {
                reply.writeString(TAG);
                return true;
            }
        }
        // Any code not handled above goes to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }


}
