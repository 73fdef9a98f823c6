/*
 * Binds to a remote share-kit service in the package named by NEARBY_PKG and wraps its binder
 * calls for discovery, publishing, device connection and file sending. initialize starts the bind,
 * MyServiceConnection receives the binder and then registers HsInitListener on a new thread, and
 * HsInitListener.onInitReady moves bindStatus to 3. discover and publish need status 3, while
 * connect, disconnect, send, undiscover and unpublish need only a non-null service. The current
 * discovery and publish listeners are kept so that undiscover, unpublish and deinitialize can
 * remove them. Failures come back as negative codes, as null, or through IInitListener.onFailed.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belmeno.mgpa.bilink.connect.honor.bean.ShareSender;
import com.belmeno.mgpa.bilink.connect.honor.stub.ConnectListenerProxy;
import com.belmeno.mgpa.bilink.connect.honor.stub.ShareDiscoverListener;
import com.belmeno.mgpa.bilink.connect.honor.stub.SharePublishListener;
import com.belmeno.mgpa.bilink.connect.honor.stub.TransferCallback;
import com.belmeno.mgpa.bilink.connect.honor.utils.LogKit;

import java.io.File;

public class ShareManager {
    private static final String TAG = "HsManager";
    /**
     * Sent with registerInitListener once the service connects.
     */
    private static final int HSMANAGER_VERSION = 1;
    /**
     * Action and package of the explicit bind intent built in initialize; setting the package
     * limits resolution to that one app.
     */
    private static final String SERVICE_ACTION = "com.hihonor.trans.ShareKitService";
    private static final String NEARBY_PKG = "com.hihonor.nearby";

    /**
     * One connection object is reused, so the unbindService in deinitialize matches the earlier
     * bindService in initialize.
     */
    private final ServiceConnection mConnection = new MyServiceConnection();

    private Context mContext;
    /**
     * Replaced on every initialize call, so only the latest caller hears the init result; the
     * binder callbacks check it for null.
     */
    private IInitListener mCallback = null;
    /**
     * Null until onServiceConnected; while it is null the remote methods return -10, or null for
     * sendFile.
     */
    private IShareKitService mKitService = null;

    // binder service status: 0 unbound, 1 binding, 2 bound, 3 init ready
    private volatile int bindStatus = 0;
    /**
     * Stored by discover and passed to unDiscover, and cleared only when the service returns 0;
     * deinitialize checks it to decide whether to stop discovery.
     */
    private ShareDiscoverListener mShareDiscoverListener = null;
    /**
     * Same lifecycle as the discovery listener, but for publish and unpublish.
     */
    private SharePublishListener mSharePublishListener = null;

    /**
     * 单例
     */
    private ShareManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, lazily and
     * thread-safely.
     */
    private static class SingelTon {
        private static final ShareManager INSTANCE = new ShareManager();
    }

    /**
     * 获取单例
     *
     * @return 管理器实例
     */
    public static ShareManager getInstance() {
        return SingelTon.INSTANCE;
    }

    /**
     * 连接设备信息
     *
     * @param info     device info
     * @param protocol connection protocol type
     * @param timeout  timeout of connect result
     * @param listener connect result callback
     * @return == 0 means successful request, <0 means error
     */
    public int connectDevice(ShareDevice info, int protocol, int timeout, IConnectListener listener) {
        // Unlike discover and publish, this needs only a bound service, not init-ready status 3.
        if (mKitService == null) {
            LogKit.e(TAG, "kit service null");
            return -10;
        }
        if (listener == null) {
            LogKit.e(TAG, "connect device listener null");
            return -2;
        }
        try {
            // The service receives this wrapper, not the caller's listener, and reports the result
            // through it.
            ConnectListenerProxy hsListener = new ConnectListenerProxy(listener);
            return mKitService.connectDevice(info, protocol, timeout, hsListener);
        } catch (RemoteException e) {
            LogKit.e(TAG, "connectDevice exception: " + e.getMessage());
            return -10;
        }
    }


    /**
     * Returns false only when there is no context (never initialized or already released).
     * Discovery and publishing are stopped first, while the binder is still usable, then the
     * service is unbound and the context dropped. Status goes back to 0, so a later initialize
     * binds afresh.
     */
    public boolean deinitialize() {
        if (mContext == null) {
            return false;
        }
        LogKit.i(TAG, "release bind status: " + bindStatus);
        if (mShareDiscoverListener != null) {
            // undiscover ignores its argument and removes the stored listener, so passing null is
            // enough.
            undiscover(null);
        }
        if (mSharePublishListener != null) {
            unpublish(null);
        }
        // Unbinds whenever a bind is outstanding: pending (1), bound (2) or init ready (3).
        if (bindStatus != 0) {
            mContext.unbindService(mConnection);
            bindStatus = 0;
        }
        mContext = null;
        return true;
    }

    /**
     * disconnect device
     *
     * @param info device info
     * @return == 0 means successful request, <0 means error
     */
    public int disConnectDevice(ShareDevice info) {
        // The device is checked before the service, so a null device gives -2 even while unbound.
        if (info == null) {
            LogKit.e(TAG, "disConnectDevice device null");
            return -2;
        }

        if (mKitService == null) {
            LogKit.e(TAG, "kit service null");
            return -10;
        }
        try {
            return mKitService.disconnectDevice(info);
        } catch (RemoteException e) {
            LogKit.e(TAG, "disConnectDevice exception: " + e.getMessage());
            return -10;
        }
    }

    /**
     * 发现设备
     *
     * @param type     device type
     * @param callback discovery callback
     * @return == 0 means successful request, <0 means error
     */
    public int discover(String type, IDiscoverListener callback) {
        // The callback is checked first, so a null callback gives -2 even before init.
        if (callback == null) {
            LogKit.e(TAG, "discover listener null");
            return -2;
        }
        // Status 3 is set only by HsInitListener.onInitReady, so this fails with -10 during
        // binding or after a disconnect.
        if (bindStatus != 3 || mKitService == null) {
            LogKit.e(TAG, "discover error kitservice not ready");
            return -10;
        }
        // Stored before the remote call so that undiscover can later pass the same object.
        mShareDiscoverListener = new ShareDiscoverListener(callback);
        LogKit.i(TAG, "discover " + mShareDiscoverListener);
        // Stays -10 if the remote call throws; the listener stays stored either way.
        int ret = -10;
        try {
            ret = mKitService.discover(mShareDiscoverListener, type);
        } catch (RemoteException e) {
            LogKit.e(TAG, "push error " + e.getMessage());
        }
        return ret;
    }

    /**
     * 初始化参数
     *
     * @param context  上下文
     * @param callback 回调
     * @return true为成功，false为失败
     */
    public boolean initialize(Context context, IInitListener callback) {
        if (context == null || callback == null) {
            LogKit.e(TAG, "context or callback null");
            return false;
        }
        // Context and callback are stored even when a bind is already under way, so the newest
        // callback gets the result.
        this.mContext = context;
        this.mCallback = callback;
        // Status 1 or 2: a bind or init is in progress, and the connection or HsInitListener will
        // report to the stored callback.
        if (bindStatus == 1 || bindStatus == 2) {
            LogKit.i(TAG, "connecting or connected");
            return true;
        }
        // Already ready: success is reported at once, on the caller's thread.
        if (bindStatus == 3) {
            LogKit.i(TAG, "already init success");
            mCallback.onSuccess();
            return true;
        }
        // Set before bindService so that a second initialize during the bind returns early instead
        // of binding twice.
        bindStatus = 1;
        Intent installedIntent = new Intent();
        installedIntent.setAction(SERVICE_ACTION);
        installedIntent.setPackage(NEARBY_PKG);
        boolean ret = context.bindService(installedIntent, mConnection, Context.BIND_AUTO_CREATE);
        // false means the system started no binding; status returns to 0, the callback gets -4 and
        // the caller gets false.
        if (!ret) {
            LogKit.e(TAG, "bind service failed");
            bindStatus = 0;
            mCallback.onFailed(-4);
        }
        return ret;
    }

    /**
     * 发布设备
     *
     * @param type     device type
     * @param callback publish callback
     * @return == 0 means successful request, <0 means error
     */
    public int publish(String type, IPublishListener callback) {
        if (callback == null) {
            LogKit.e(TAG, "publish listener null");
            return -2;
        }
        // Same readiness rule as discover: status 3 and a non-null service.
        if (bindStatus != 3 || mKitService == null) {
            LogKit.e(TAG, "publish error kitservice not ready");
            return -10;
        }
        mSharePublishListener = new SharePublishListener(callback);
        LogKit.i(TAG, "publish " + mSharePublishListener);
        int ret = -10;
        try {
            ret = mKitService.publish(mSharePublishListener, type);
        } catch (RemoteException e) {
            LogKit.e(TAG, "push error " + e.getMessage());
        }
        return ret;
    }

    /**
     * 发送文件
     *
     * @param info     接收端信息
     * @param protocol 发送协议
     * @param files    发送文件
     * @param callback 发送结果
     * @return 结果
     */
    public ShareSender sendFile(ShareDevice info, int protocol, SendFileInfo[] files, ITransferListener callback) {
        // Delegates to the full overload with no preview data.
        return sendFile(info, protocol, files, callback, null);
    }

    /**
     * send files with preview data
     *
     * @param receiverDevice receiver info
     * @param protocol       connection protocol
     * @param fileArray      sending file array
     * @param callback       callback
     * @param previewData    file list preview
     * @return result
     */
    public ShareSender sendFile(ShareDevice receiverDevice, int protocol, SendFileInfo[] fileArray, ITransferListener callback, byte[] previewData) {
        // Every failed check below returns null, not an error code.
        if (mKitService == null) {
            LogKit.e(TAG, "kit service null");
            return null;
        }
        if (fileArray == null || fileArray.length == 0) {
            LogKit.e(TAG, "send File empty file list");
            return null;
        }
        // Every entry must name a readable local file; one bad entry rejects the whole array
        // before the service is called.
        if (!checkPermission(fileArray)) {
            LogKit.e(TAG, "send File permission error");
            return null;
        }
        try {
            TransferCallback cb = new TransferCallback(callback);
            ITransShareSender tss = mKitService.sendFile(receiverDevice, protocol, fileArray, cb, previewData);
            // The service may return no sender; the caller then also gets null.
            return tss != null ?
                    new ShareSender(tss) :
                    null;
        } catch (RemoteException e) {
            LogKit.e(TAG, "send File exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * 取消发现
     *
     * @param callback callback
     * @return == 0 means successful request, <0 means error
     */
    public int undiscover(IDiscoverListener callback) {
        // The callback argument is not read; the listener from the last discover is the one
        // removed.
        if (mKitService == null) {
            LogKit.e(TAG, "kit service null");
            return -10;
        }
        int ret = -10;
        LogKit.i(TAG, "unDiscover " + mShareDiscoverListener);
        try {
            ret = mKitService.unDiscover(mShareDiscoverListener);
        } catch (RemoteException e) {
            LogKit.e(TAG, "unpublish error " + e.getMessage());
        }
        // On any non-zero result the listener stays stored, so a later call can try again.
        if (ret == 0) {
            mShareDiscoverListener = null;
        }
        return ret;
    }

    /**
     * 停止发布
     *
     * @param callback callback
     * @return == 0 means successful request, <0 means error
     */
    public int unpublish(IPublishListener callback) {
        // The argument is not read; the stored publish listener is passed to the service.
        if (mKitService == null) {
            LogKit.e(TAG, "kit service null");
            return -10;
        }
        int ret = -10;
        try {
            ret = mKitService.unPublish(mSharePublishListener);
            LogKit.i(TAG, "unPublish " + mSharePublishListener);
        } catch (RemoteException e) {
            LogKit.e(TAG, "unpublish error " + e.getMessage());
        }
        if (ret == 0) {
            mSharePublishListener = null;
        }
        return ret;
    }


    /**
     * Receives the service's init result after registerInitListener returns 0. onInitReady sets
     * status 3 whatever code it is given, unlocking discover and publish; onFailed reports the
     * code but leaves the status unchanged.
     */
    private class HsInitListener extends ITransShareInitListener.Stub {

        @Override
        public void onFailed(int errorCode) {
            LogKit.i(TAG, "share kit init failed " + errorCode);
            if (mCallback != null) {
                mCallback.onFailed(errorCode);
            }
        }

        @Override
        public void onInitReady(int errorCode) {
            LogKit.i(TAG, "share kit init success");
            bindStatus = 3;
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        }
    }


    /**
     * Tracks the binder lifecycle: connect sets status 2 and starts init registration, disconnect
     * drops status back to 1.
     */
    private class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bindStatus = 2;
            LogKit.d(TAG, "onServiceConnected");
            // asInterface returns null for a null binder; that case reports -10 and leaves status
            // at 2.
            mKitService = IShareKitService.Stub.asInterface(service);
            if (mKitService == null) {
                LogKit.e(TAG, "kit service null");
                if (mCallback != null) {
                    mCallback.onFailed(-10);
                }
                return;
            }
            // 异步初始化
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If the call throws, this becomes -10 and the failure branch below is
                    // taken.
                    int initStatus = 0;
                    // Registration runs on its own thread instead of the thread that delivers
                    // onServiceConnected; a 0 return means the result will come through
                    // HsInitListener.
                    try {
                        ITransShareInitListener hsListener = new HsInitListener();
                        initStatus = mKitService.registerInitListener(HSMANAGER_VERSION, hsListener);
                    } catch (RemoteException e) {
                        initStatus = -10;
                        LogKit.e(TAG, "register init error " + e.getMessage());
                    }

                    // Any non-zero status is reported, then deinitialize unbinds and resets status
                    // to 0 through the same singleton.
                    if (initStatus != 0) {
                        if (mCallback != null) {
                            mCallback.onFailed(initStatus);
                        }
                        ShareManager.getInstance().deinitialize();
                    }
                }
            }).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogKit.d(TAG, "onServiceDisconnected");
            // Only the status changes here; the binding stays and is reconnected, so discover and
            // publish return -10 until the service reconnects and init completes again.
            bindStatus = 1;
        }
    }


    /**
     * Walks the array in order and stops at the first entry that is null, has an empty sourceFile,
     * or names a file that doesn't exist or can't be read by this process.
     */
    private boolean checkPermission(SendFileInfo[] files) {
        for (SendFileInfo f : files) {
            if (f == null || TextUtils.isEmpty(f.sourceFile)) {
                LogKit.e(TAG, "null file info");
                return false;
            }
            File file = new File(f.sourceFile);
            if (!file.exists() || !file.canRead()) {
                LogKit.e(TAG, "file not exist or can not read");
                return false;
            }
        }
        return true;
    }
}
