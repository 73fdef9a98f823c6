/*
 * Shows a centered tip inside a given parent ViewGroup in one of two modes fixed at construction.
 * A weak prompt hides itself after duration milliseconds; a strong prompt adds a button below the
 * message and stays until hide is called. initMessageView creates the views hidden and adds them
 * to the parent at once, show and show(String) make them visible, hide makes them invisible again,
 * and remove detaches them from the parent. Button clicks go to the TipsButtonCallback set through
 * setButtonCallback.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugResource;
import com.tencent.slugsdk.util.SlugUtil;

/**
 *  提示框，包括强、弱提示
 */

public class MessageTips {
    private final String TAG = "MessageTips";
    public final int MESSAGE_TYPE_STRONG_PROMPT = 1;
    public final int MESSAGE_TYPE_WEAK_PROMPT = 2;

    private Context context;
    private ViewGroup parentView;
    private int curMessageType;
    /**
     * Delay in milliseconds before a weak prompt hides itself.
     */
    private int duration = 2000;
    /**
     * Non-null only while a weak prompt's auto-hide is pending.
     */
    private Handler handler;
    private TextView messageView;
    private TextView tipsButton;
    private TipsButtonCallback callback;

    /**
     * The type given here decides whether the button is built; a failure is only logged and may
     * leave views null, which the other methods check for.
     */
    public MessageTips(Context context, ViewGroup parentView, int type) {
        try {
            SlugLog.i(TAG,"start MessageTips");
            this.context = context;
            this.parentView = parentView;
            this.curMessageType = type;
            initMessageView();
        }catch(Exception e){
            SlugLog.e(TAG,e);
        }


    }

    private void initMessageView(){
        try{
            SlugLog.i(TAG,"start initMessageView");
            messageView = new TextView(context);
            messageView.setVisibility(View.INVISIBLE);
            messageView.setTextColor(SlugUtil.HextoColor("#ff9db8d3"));
            messageView.setTextSize(12.0F);
            messageView.setBackground(SlugResource.sVideoTipsBg);
            messageView.setGravity(Gravity.CENTER_VERTICAL);
            messageView.setGravity(Gravity.CENTER);
            // The id lets the button be placed below the message.
            int messageViewId = TextView.generateViewId();
            messageView.setId(messageViewId);
            RelativeLayout.LayoutParams messageViewParams = SlugUtil.getRelativeWrapLayoutParams();
            messageViewParams.width = SlugUtil.densityPx(context,668);
            messageViewParams.height = SlugUtil.densityPx(context,47);
            messageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            parentView.addView(messageView,messageViewParams);

            // Only a strong prompt gets a button; it starts hidden and is made visible by show.
            if(curMessageType==MESSAGE_TYPE_STRONG_PROMPT) {
                tipsButton = new TextView(context);
                tipsButton.setVisibility(View.INVISIBLE);
                tipsButton.setTextColor(SlugUtil.HextoColor("#ffb0d3fd"));
                tipsButton.setTextSize(14.0F);
                tipsButton.setBackground(SlugResource.sVideoTipsBtn);
                tipsButton.setGravity(Gravity.CENTER_VERTICAL);
                tipsButton.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams tipsButtonParams = SlugUtil.getRelativeWrapLayoutParams();
                tipsButtonParams.width = SlugUtil.densityPx(context, 170);
                tipsButtonParams.height = SlugUtil.densityPx(context, 50);
                tipsButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tipsButtonParams.addRule(RelativeLayout.BELOW, messageView.getId());
                // This margin is a raw pixel value, unlike the densityPx sizes above.
                tipsButtonParams.topMargin = 12;

                parentView.addView(tipsButton, tipsButtonParams);

                tipsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks made before setButtonCallback is called do nothing.
                        if (callback != null) {
                            callback.okCallback();
                        }
                    }
                });
            }
        }catch(Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Values other than the two type constants are ignored; switching to strong later shows no
     * button, because the button is only built in initMessageView.
     */
    public void setType(int type){
        try{
            SlugLog.i(TAG,"start MessageTips setType");
            if (type == MESSAGE_TYPE_STRONG_PROMPT || type == MESSAGE_TYPE_WEAK_PROMPT) {
                this.curMessageType = type;
            }
        }catch(Exception e){
            SlugLog.e(TAG,e);
        }
    }


    public void setButtonCallback(TipsButtonCallback callback){
        try{
            SlugLog.i(TAG,"start setCallback");
            this.callback = callback;
        }catch(Exception e){
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Does nothing for a weak prompt, which has no button.
     */
    public void setButtonText(String text){
        try{
            SlugLog.i(TAG,"start setButtonText");
            if(tipsButton != null){
                tipsButton.setText(text);
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }


    public void show() {
        try{
            SlugLog.i(TAG,"start messageTips show");
            if(messageView != null) {
                // bringToFront keeps the tip above siblings that were added to the parent after
                // it.
                messageView.bringToFront();
                messageView.setVisibility(View.VISIBLE);

                if (curMessageType == MESSAGE_TYPE_WEAK_PROMPT) {
                    // 弱提示，若干秒后自动消失
                    if (handler != null) {
                        // Cancels an earlier pending hide, so repeated calls restart the full
                        // delay instead of hiding early.
                        removeHandler();
                    }
                    // The no-argument Handler posts to the calling thread's Looper, so show must
                    // run on a thread that has one, normally the UI thread.
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    }, duration);
                } else if (curMessageType == MESSAGE_TYPE_STRONG_PROMPT) {
                    //强提示，必须手动关闭
                    if(tipsButton != null) {
                        tipsButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch(Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public void show(String msg){
        try {
            SlugLog.i(TAG,"start messageTips show message");
            if (messageView != null) {
                // The text is set before show, so the tip never appears with the previous message.
                messageView.setText(msg);
                show();
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public void hide(){
        try {
            SlugLog.i(TAG,"start messageTips hide");
            // Also drops a queued auto-hide, so it cannot fire later.
            removeHandler();
            if (messageView != null) {
                messageView.setVisibility(View.INVISIBLE);
            }
            if (tipsButton != null){
                tipsButton.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Detaches both views from the parent and cancels any pending auto-hide.
     */
    public void remove(){
        try {
            SlugLog.i(TAG,"start messageTips remove");
            removeHandler();
            if (messageView != null && parentView != null) {
                parentView.removeView(messageView);
            }
            if (tipsButton != null && parentView != null) {
                parentView.removeView(tipsButton);
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    private void removeHandler(){
        try {
            SlugLog.i(TAG,"start messageTips removeHandler");
            if (handler != null) {
                // A null token removes every pending callback and message of this handler.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public interface TipsButtonCallback {
        void okCallback();
    }


}
