/*
 * Holds the short-video server endpoint paths plus login status, test flag and share id and tag.
 * The constructor stores itself as a static instance that getInstance() returns, so getInstance()
 * yields null until one is built, and the latest construction replaces earlier ones. loginStatus
 * is static and shared across instances, while isTest and the share fields belong to each object.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;

import com.tencent.slugsdk.util.SlugLog;

public class ShortVideoConfig {
    private Context context;
    private static ShortVideoConfig instance = null;
    public static final String unitW = "万";
    public static final float unitCount = 10000;
    private static final String TAG = "ShortVideoConfig";
    private static String loginStatus;
    private String sharedId;
    private String shareTag;

    public static final String REQUEST_SQUARE_VIDEOS_LIST = "/moss/svideo/get_square_videos";
    public static final String REQUEST_SHARE = "/moss/svideo/share";
    public static final String REQUEST_LIKE = "/moss/svideo/like";
    public static final String REQUEST_UNLIKE = "/moss/svideo/unlike";
    public static final String REQUEST_REPORT_USER_ACTION = "/moss/svideo/report_user_action";

    /**
     * Only setLoginStatus sets this, and only to true; no method here resets it to false.
     */
    public boolean isTest = false;

    public ShortVideoConfig(Context context) {
        this.context = context;
        instance = this;
    }

    public static ShortVideoConfig getInstance() {
        try {
            if (instance == null) {
                SlugLog.i(TAG, "getInstance: null");
            }
            return instance;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        try {
            SlugLog.i(TAG, "start setLoginStatus");
            if (loginStatus != null) {
                // One leading "?" is stripped. An empty string is stored as it is.
                ShortVideoConfig.loginStatus = loginStatus.startsWith("?") ? loginStatus.substring(1) : loginStatus;
                // Example: "?uid=7&sandbox=1" is stored as "uid=7&sandbox=1" and turns isTest on;
                // a later status without "sandbox=1" leaves isTest true.
                if (loginStatus.contains("sandbox=1")) { //设置测试
                    isTest = true;
                }
            } else {
                // A null status is stored as null and isTest is left unchanged.
                ShortVideoConfig.loginStatus = loginStatus;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public String getShareId() {
        return sharedId;
    }

    public void setShareId(String id) {
        this.sharedId = id;
    }

    public String getShareTag() {
        return shareTag;
    }

    public void setShareTag(String tag) {
        this.shareTag = tag;
    }
}
