/*
 * Sends video-viewing reports and formats counts for display. reportPlayedTime builds a report
 * path and passes it to ShortVideoRequest.requestGet on a new thread, and the outcome is only
 * logged. countFormat shortens counts of 10000 or more to one decimal with the 万 suffix.
 */
package com.tencent.slugsdk.shortvideo;

import com.tencent.slugsdk.util.SlugLog;

import org.json.JSONObject;

public class ShortVideoUtil {
    private final static String TAG = "ShortVideoUtil";

    /**
     * 上报视频相关用户行为数据
     * @param action  用户行为，play为开始观看
     * @param duration 上报的时长
     * @param id 视频id，action为play时上报
     * @param VideoLen 视频总时长，action为play时上报
     */
    public static void reportPlayedTime(String action, long duration, String id, long VideoLen) {
        try {
            SlugLog.i(TAG, "start reportPlayedTime");
            if (action.equals("play")) {
                // A non-positive length for a play is logged, but the report is still sent.
                if (VideoLen <= 0) {
                    SlugLog.e(TAG, "reportPlayedTime VideoLen is " + VideoLen);
                }
            }
            // For action "play", id "v1", VideoLen 60 and duration 5, this gives
            // "/moss/svideo/report_user_action?action=play&id=v1&video_len=60&duration=5"; other
            // actions carry only action and duration. A null action throws at equals and is only
            // logged.
            StringBuilder stringBuilder = new StringBuilder().append("/moss/svideo/report_user_action").append("?").append("action=").append(action);
            if (action.equals("play")) {
                stringBuilder.append("&").append("id=").append(id).append("&").append("video_len=").append(VideoLen);
            }
            stringBuilder.append("&").append("duration=").append(duration);
            final String requestUrl = stringBuilder.toString();
            // Each call starts its own thread for the blocking request, so this method returns at
            // once.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        ShortVideoRequest.requestGet(requestUrl, new ShortVideoRequest.RequestCallback() {
                            @Override
                            public void successCallback(JSONObject jsonData) {
                                SlugLog.i(TAG, "report play success");
                            }
                            @Override
                            public void failedCallback(String errmsg) {
                                SlugLog.e(TAG, "report play failed");
                            }
                        });
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }}).start();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 数值数据显示：超过万，格式化为x.x万的格式以方便显示。
     */
    public static String countFormat(long param) {
        // The plain number is the fallback for values below 10000 or when formatting throws.
        String result = "";
        result = String.valueOf(param);
        try {
            SlugLog.i(TAG, "start countFormat");
            if (param >= 10000) {
                String strCount = String.valueOf((float)param/(float)10000);
                SlugLog.i(TAG, "strCount:" + strCount);
                // Truncates to one decimal rather than rounding: 12345 gives "1.2345", then "1.2",
                // so the result is "1.2万"; 19999 gives "1.9万".
                strCount = strCount.substring(0, strCount.indexOf(".")+2);
                result = strCount + "万";
            }
            return result;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return result;
        }
    }


}
