package com.tencent.mm.finderbindsdknativelib;

/**
 * The JNI face of the WeChat Channels (Finder) bind library. Each call carries a task id; the
 * library answers later through the callback, with that task id, and asks for its own work to be
 * run through onandroidDispatchEvent and dispatchFunc.
 */
public class NativeLib {
    static {
        System.loadLibrary("finderbindsdk");
    }

    public interface Callback {
        /** Run dispatchFunc(taskId) after delay milliseconds. */
        void onandroidDispatchEvent(long delay, long taskId);

        void onrespCallbackEvent(long taskId, int code, String respMessage, String data, String origin,
                                 int errCode, String errMessage);

        void onsdkAuthExpiredEvent(int code, String respMessage, String data, String origin, int errCode,
                                   String errMessage);
    }

    private Callback callback;

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public native void setUpWithAppId(String appId, String ilinkAppId, String openId, String dataPath,
                                      String logPath, int clientVersion, String clientInfo, boolean consoleLog,
                                      long taskId);

    public native void autoAuth(long taskId);

    public native void setupAuthCdoe(long taskId, String authCode);

    public native void checkBindStateCallback(long taskId);

    /** ilinkBuffer: the buffer from WeChat's sign-in, in Base64. */
    public native void authFromVC(String ilinkBuffer, long taskId);

    public native void fetchUserPage(String openId, String lastBuffer, long taskId);

    public native void fetchFeed(String feedId, long taskId);

    public native void fetchContactPreview(String[] openIds, int newsDayCount, int feedCount, long taskId);

    public native void dispatchFunc(long taskId);

    public native void destory();

    public native void report(String jsonData);

    public native void finderUnBind(long taskId);
}
