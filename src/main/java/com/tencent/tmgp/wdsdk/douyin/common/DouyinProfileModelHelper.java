/*
 * Turns Douyin profile results into JSON strings. One method serializes a whole profile: its error
 * fields, a nested baseInfo object and the video list. The other serializes a video list on its
 * own. Both share the private video-array converter, and both catch JSONException, log it and
 * still return whatever the object held when the error occurred.
 */
package com.tencent.tmgp.wdsdk.douyin.common;

import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.tencent.tmgp.wdsdk.core.tools.WDLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouyinProfileModelHelper {

    /**
     * openProfileModel must be non-null, because its fields are read directly without a check.
     */
    public static String generateOpenProfileModelJsonString(OpenProfileModel openProfileModel) {
        JSONObject jsonObject=new JSONObject();
        try {
            // org.json removes a key whose value is null, so a null errMsg or subErrMsg leaves
            // that key out instead of writing a JSON null.
            jsonObject.put("errCode",openProfileModel.errCode);
            jsonObject.put("errMsg",openProfileModel.errMsg);
            jsonObject.put("subErrCode",openProfileModel.subErrCode);
            jsonObject.put("subErrMsg",openProfileModel.subErrMsg);
            //Basisinformationen
            JSONObject baseInfo=getBaseInfoObject(openProfileModel);
            // If getBaseInfoObject throws, the result still holds the four error fields, but
            // baseInfo and openVideoInfos are absent.
            jsonObject.put("baseInfo",baseInfo);
            //Videoinformationen
            JSONArray openVideoInfos = convertVideoListToJsonArray(openProfileModel.openVideoInfos);
            jsonObject.put("openVideoInfos",openVideoInfos);
        } catch (JSONException e) {
            WDLog.e("generateOpenProfileModelJsonString parsing json error: " + e.getMessage());
        }
        return jsonObject.toString();
    }

    public static String generateVideoListJsonString(List<OpenVideoInfo> openVideoInfos) {
        JSONObject jsonObject=new JSONObject();
        try {
            // An empty list produces {"openVideoInfos":[]}; the list itself must be non-null for
            // the converter's loop.
            JSONArray openVideoInfosJson = convertVideoListToJsonArray(openVideoInfos);
            jsonObject.put("openVideoInfos",openVideoInfosJson);
        } catch (JSONException e) {
            WDLog.e("generateVideoListJsonString parsing json error: " + e.getMessage());
        }
        return jsonObject.toString();
    }

    private static JSONArray convertVideoListToJsonArray(List<OpenVideoInfo> openVideoInfos) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Builds one JSON object per video, appended in list order; iterating a null list throws
        // NullPointerException, which the callers' JSONException catches do not cover.
        for (OpenVideoInfo openVideoInfo : openVideoInfos) {
            JSONObject videoObj = new JSONObject();
            //Video ID
            videoObj.put("videoId",openVideoInfo.videoId);
            //Videostitel
            videoObj.put("title",openVideoInfo.title);
            videoObj.put("isClientTop",openVideoInfo.isClientTop);
            //Videobreite
            videoObj.put("videoWidth",openVideoInfo.videoWidth);
            //Höhe des Videos
            videoObj.put("videoHeight",openVideoInfo.videoHeight);
            //Videocover-Liste
            videoObj.put("coverUrlList",new JSONArray(openVideoInfo.coverUrlList));
            //Like-Zahl
            videoObj.put("diggCount",openVideoInfo.diggCount);
            //Video-URL-Liste
            videoObj.put("videoUrlList",new JSONArray(openVideoInfo.videoUrlList));

            // Each video object is added only after all its fields are set, so a JSONException
            // partway through drops that whole video.
            jsonArray.put(videoObj);
        }
        return jsonArray;
    }

    /**
     * openProfileModel.baseInfo is dereferenced for every field, so it must be non-null; null
     * string fields are omitted, as in the outer object.
     */
    private static JSONObject getBaseInfoObject(OpenProfileModel openProfileModel) throws JSONException {
        JSONObject baseInfo=new JSONObject();
        //NickName
        baseInfo.put("nickName",openProfileModel.baseInfo.nickName);
        //Avatar
        baseInfo.put("avatar",openProfileModel.baseInfo.avatar);
        //Eindeutige ID-Nummer
        baseInfo.put("uniqueId",openProfileModel.baseInfo.uniqueId);
        //Persönliche Signatur
        baseInfo.put("signature",openProfileModel.baseInfo.signature);
        //Anzahl der Fans
        baseInfo.put("fanCount",openProfileModel.baseInfo.fanCount);
        //Totale Anzahl von Videolikes
        baseInfo.put("videoDiggCount",openProfileModel.baseInfo.videoDiggCount);
        baseInfo.put("isSecret",openProfileModel.baseInfo.isSecret);
        //Ob der Benutzer das Benutzerdefinierte Video eingestellt hat
        baseInfo.put("hasSetCustomVideo",openProfileModel.baseInfo.hasSetCustomVideo);
        baseInfo.put("showType",openProfileModel.baseInfo.showType);
        //Anzahl der Benutzerdefinierten Videos
        baseInfo.put("customVideoCount",openProfileModel.baseInfo.customVideoCount);
        baseInfo.put("authCardVideo",openProfileModel.baseInfo.authCardVideo);
        baseInfo.put("isViewMore",openProfileModel.baseInfo.isViewMore);
        return baseInfo;
    }
}
