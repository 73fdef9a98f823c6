/*
 * An ImageView that loads its picture from a path through SlugUtil.setImageURL and shows it, or
 * shows a short toast when loading fails. Load results go to the caller's listener first and are
 * then posted as messages to a Handler created in the constructor. The bitmap and the toasts are
 * therefore applied on the thread that built the view, whatever thread the loader calls back on.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class NetWorkImageView extends ImageView{
    private final String TAG = "NetWorkImageView";
    private final int GET_DATA_SUCCESS = 1;
    private final int NETWORK_ERROR = 2;
    private final int SERVER_ERROR = 3;

    /**
     * Bound to the constructing thread's Looper; setImageURL relies on it being non-null.
     */
    private Handler handler;
    private Context ctx;
    public NetWorkImageView(Context context) {
        super(context);
        try {
            SlugLog.i(TAG,"start NetWorkImageView");
            ctx = context;
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Unknown message codes are ignored.
                    switch (msg.what) {
                        case GET_DATA_SUCCESS:
                            Bitmap defaultBitmap = (Bitmap) msg.obj;
                            setImageBitmap(defaultBitmap);
                            break;
                        case NETWORK_ERROR:
                            Toast.makeText(ctx, "网络连接失败", Toast.LENGTH_SHORT).show();
                            break;
                        case SERVER_ERROR:
                            Toast.makeText(ctx, "服务器发生错误", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
        }catch(Exception e){
            SlugLog.e(TAG,e);
        }
    }

    /**
     * The optional listener is called directly from the loader's callback, before this view is
     * updated.
     */
    public void setImageURL(final String path, final OnImageUrlListener listener) {
        try {
            SlugUtil.setImageURL(path, new SlugUtil.OnImageUrlListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (listener!=null) {
                        listener.onSuccess(bitmap);
                    }
                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message msg = Message.obtain();
                    msg.obj = bitmap;
                    msg.what = GET_DATA_SUCCESS;
                    handler.sendMessage(msg);
                }
                @Override
                public void onFail(int flag) {
                    if (listener!=null) {
                        listener.onFail(flag);
                    }
                    // A flag of -1 is treated as a network failure and any other value as a server
                    // error.
                    if(flag == -1){
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }else{
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                }
            });
        }catch(Exception e){
            SlugLog.e(TAG,e);
        }
    }


    /**
     * Lets the caller see load results; it has the same shape as SlugUtil.OnImageUrlListener.
     */
    public interface OnImageUrlListener {
        void onSuccess(Bitmap bitmap);
        void onFail(int flag);
    }

}
