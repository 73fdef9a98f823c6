/*
 * Wraps a bug tracker's HTTP API for an in-game bug submission tool. It loads users and template
 * field metadata, creates bugs, changes a bug's status with a comment, uploads screenshots,
 * recordings and attachments, searches stories and bugs, and saves, queries and deletes records in
 * a small document storage. Every request goes through BSSGNetworkUtil with the workspace id as a
 * common parameter and a Basic authorization header built from BSSGConfigManager values. Creating
 * a bug is a chain: preCreateBug makes the record, uploadMedias sends media and collects embed
 * HTML, updateBugContent rewrites the description, and then the bound game service is asked to
 * export attachments. The exported file paths come back through onAttachmentExportSucceed, which
 * uploads them and reports the outcome to BSSGPageCreateBug; a status transfer follows the same
 * export path in transform mode, which also uploads an info HTML file and posts a comment.
 */
package com.tencent.bugsubmit.sgame.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGCallback;
import com.tencent.bugsubmit.sgame.api.IBSSGNetworkResponseCallback;
import com.tencent.bugsubmit.sgame.bean.BSSGBugInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGBugTransformParams;
import com.tencent.bugsubmit.sgame.bean.BSSGFieldInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateFieldInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateFieldsResult;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGToggleInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGUploadParams;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;
import com.tencent.bugsubmit.sgame.core.service.BSSGFloatAidlService;
import com.tencent.bugsubmit.sgame.ui.submit.BSSGPageCreateBug;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGNetworkUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSSGNetworkAPIManager{
    private static final String TAG = "BSSGNetworkAPIManager";

    /**
     * Field metadata keyed by field key, filled asynchronously by getAllTemplateFields from the
     * constructor. Until that request succeeds the map is empty, so getTemplatesFields drops every
     * field and getFieldInfo returns null.
     */
    private final Map<String, BSSGFieldInfo> mTemplateFieldLabel = new HashMap<>();

    /**
     * Cached user list, replaced as a whole on a successful fetch. getAllUser treats an empty list
     * as not loaded, so an empty server answer causes a fresh request on every later call.
     */
    private List<BSSGUser> allUserList = new ArrayList<>();

    /**
     * Both requests start here without waiting, so a freshly built instance may still have an
     * empty user cache and an empty field map for a while.
     */
    public BSSGNetworkAPIManager(){
        getAllUser(null);
        getAllTemplateFields();
    }

    public String getBaseUrl(){
        return BSSGConfigManager.Companion.getBaseUrl();
    }

    public String getWorkspaceId(){
        return BSSGConfigManager.Companion.getWorkspaceId();
    }

    /**
     * Builds a new map for every request. The common headers from config are added after
     * Authorization, so a common header with that same name would replace the computed credential.
     */
    public HashMap<String,String> getHeaders(){
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", getAuth());
        headers.putAll(BSSGConfigManager.Companion.getCommonHeader());
        return headers;
    }

    /**
     * Encodes the configured credential string with the platform default charset into Base64 for
     * HTTP Basic auth; NO_WRAP keeps the value on one line, because a line break inside a header
     * value would split the header.
     */
    private String getAuth(){
        String auth = BSSGConfigManager.Companion.getAuth();
        return "Basic " + Base64.encodeToString(auth.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
    }

    /**
     * Each call returns a new mutable map, so callers can add their own request parameters without
     * affecting other requests.
     */
    public HashMap<String,String> getCommonParams(){
        HashMap<String, String> params = new HashMap<>();
        params.put("workspace_id", getWorkspaceId());
        return params;
    }

    /**
     * Runs on the shared executor and delivers to a non-null callback on the UI thread: the cached
     * list if it is non-empty, the parsed list on success, or the current, possibly empty, list on
     * network failure. A success response whose status is not 1 leaves the cache untouched and
     * never calls the callback.
     */
    public void getAllUser(IBSSGCallback<List<BSSGUser>> callback){
        BSSGUtil.commonExecutors.execute(()->{
            if (!allUserList.isEmpty()){
                if (callback != null){
                    BSSGUtil.runOnUiThread(()-> callback.onCallback(allUserList));
                }
                return;
            }
            // The workspace id travels both in the query string and in the posted common
            // parameters.
            String url = getBaseUrl() + "/workspaces/users?workspace_id=" + getWorkspaceId();
            BSSGNetworkUtil.INSTANCE.post(url, getCommonParams(), getHeaders(), false, new IBSSGNetworkResponseCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res.optInt("status") == 1){
                        // The list is only replaced on status 1, so a failed or rejected request
                        // keeps whatever was cached before.
                        allUserList = parseUserList(res);
                        if (callback != null){
                            BSSGUtil.runOnUiThread(()-> callback.onCallback(allUserList));
                        }
                    }
                }

                @Override
                public void onFailed(String msg) {
                    // The toast is shown on failure even when a callback is given, and the
                    // callback still receives the old list so the caller can continue.
                    BSSGUtil.showToast(R.string.bssg_network_not_available);
                    if (callback != null){
                        BSSGUtil.runOnUiThread(()-> callback.onCallback(allUserList));
                    }
                }
            });
        });
    }

    /**
     * Reads data as an array whose elements each wrap a UserWorkspace object; elements without
     * that object are skipped. A missing array shows a toast and yields an empty list, which
     * getAllUser stores, so the next call fetches again.
     */
    private List<BSSGUser> parseUserList(JSONObject res){
        JSONArray array = res.optJSONArray("data");
        ArrayList<BSSGUser> users = new ArrayList<>();
        if (array == null){
            BSSGUtil.showToast(R.string.bssg_get_user_failed);
            return users;
        }
        for (int i = 0; i < array.length(); i++){
            JSONObject userWorkSpace = array.optJSONObject(i).optJSONObject("UserWorkspace");
            if (userWorkSpace != null){
                users.add(BSSGUser.Companion.fromJson(userWorkSpace));
            }
        }
        return users;
    }

    /**
     * Joins user ids with semicolons and no trailing separator, e.g. users "a" and "b" give "a;b";
     * an empty list gives an empty string. preCreateBug sends this as the current_owner value.
     */
    private String buildUserStr(ArrayList<BSSGUser> users){
        StringBuilder builder = new StringBuilder();
        for (int i = 0 ; i < users.size(); i++){
            builder.append(users.get(i).getUser());
            if (i < users.size() - 1){
                builder.append(";");
            }
        }
        return builder.toString();
    }

    /**
     * Produces one table in which each uploaded media takes a block of rows: a first row with the
     * embed HTML in a tall left cell beside the media's note, then the media's extra-info rows. An
     * empty list yields an empty string, so no heading appears when nothing was uploaded.
     */
    private String buildMediaHtml(List<Pair<String,BSSGMedia>> imgHtml){
        StringBuilder builder = new StringBuilder();
        if (imgHtml.size() > 0){
            builder.append("<h2>附带截图/录屏</h2>");
            builder.append("<table style=\"border-collapse: collapse; border-width: 1px; border-color: #ced4d9; float: left;\" border=\"1\">\n" +
                "                <tbody>");
            for (int i = 0; i < imgHtml.size(); i++) {
                Pair<String,BSSGMedia> pair = imgHtml.get(i);
                // Every type other than an image is labelled as a recording.
                String name = pair.second.getType() == BSSGMedia.TYPE_IMAGE ? "截图" : "录屏";
                Map<String, String> extraInfo = pair.second.getExtraInfo();
                String extraInfoHtml = buildMediaExtraInfoTableHtml(extraInfo);
                // The left cell must span the note row plus one row per pair of extra-info
                // entries, matching the two-per-row grouping in buildMediaExtraInfoTableHtml: 3
                // entries give round(1.5)=2 pair rows and rowSpan 3, 4 entries give 3, and no
                // entries give 1.
                int rowSpan = Math.round(extraInfo.size() / 2f) + 1;
                builder.append("<tr style=\"height: 10px;\">\n" +
                        "                        <td style=\"border-width: 1px; width: 800px; border-color: #ced4d9;\" rowspan=\""+rowSpan+"\">\n" +
                        "                            <p class=\"tox-clear-float\">"+pair.first+"</p>\n" +
                        "                        </td>\n" +
                        "                        <td style=\"border-width: 1px; width: 150px; background-color: #c7c7cc; border-color: #ced4d9; height: 10px;\"><strong>"+name+"备注</strong></td>\n" +
                        "                        <td style=\"border-width: 1px; border-color: #ced4d9; height: 10px;\" colspan=\"3\">"+pair.second.getDesc()+"<br></td>\n" +
                        "                    </tr>");
                builder.append(extraInfoHtml);
            }


            // The table is closed once after all media blocks, so every media shares a single
            // table.
            builder.append("</tbody></table>");
        }
        return builder.toString();
    }

    /**
     * Lays the map out as two key/value pairs per row, four cells each, in the map's own key
     * iteration order. An empty map yields an empty string.
     */
    private String buildMediaExtraInfoTableHtml(Map<String, String> extraInfoMap){
        StringBuilder builder = new StringBuilder();
        if (extraInfoMap.size() > 0){
            List<List<Pair>> groupedList = new ArrayList<>();
            List<Pair> subList = new ArrayList<>();
            for (String key : extraInfoMap.keySet()) {
                // A full group is flushed only when the next key arrives, which is why the last
                // group is added after the loop; 5 entries give groups of 2, 2 and 1, and the last
                // row then has only two cells.
                if (subList.size() == 2){
                    groupedList.add(subList);
                    subList = new ArrayList<>();
                }
                String extraInfo = extraInfoMap.get(key);
                Pair<String,String> pair = new Pair<>(key,extraInfo);
                subList.add(pair);
            }
            // 最后一行可能只有一项
            if (!subList.isEmpty()){
                groupedList.add(subList);
            }
            for (int i = 0; i < groupedList.size(); i++) {
                List<Pair> pairs = groupedList.get(i);
                builder.append("<tr style=\"height: 10px;\">\n");
                for (Pair<String,String> pair : pairs) {
                    builder.append("<td style=\"border-width: 1px; width: 150px; background-color: #e5e5ea; border-color: #ced4d9; height: 10px;\">\n" +
                            "<strong><span style=\"color: #3f4a56;\">"+pair.first+"</span></strong>\n" +
                            "</td>\n" +
                            "<td style=\"border-width: 1px; width: 180px; border-color: #ced4d9; height: 10px;\">"+pair.second+"</td>");
                }
                builder.append("</tr>");
            }
        }
        return builder.toString();
    }

    /**
     * Two-column key/value table with one row per entry, in the map's key order. An empty map
     * yields an empty string, though buildContent already skips empty maps.
     */
    private String buildInfoTableHtml(Map<String,String> infoMap){
        StringBuilder builder = new StringBuilder();
        if (infoMap.size() > 0){
            builder.append("<table style=\"border-collapse: collapse; border-width: 1px; border-color: #ced4d9;\" border=\"1\">\n" +
                    "                <tbody>");
            for (String key : infoMap.keySet()) {
                String value = infoMap.get(key);
                builder.append(" <tr style=\"height: 10px;\">\n" +
                        "                        <td style=\"width: 150px; background-color: #e5e5ea; border-width: 1px; padding: 4px; border-color: #ced4d9; height: 10px;\">\n" +
                        "                          <strong>"+key+"</strong>" +
                        "                        </td>\n" +
                        "                        <td style=\"border-width: 1px; padding: 4px; border-color: #ced4d9; height: 10px;\">"+value+"</td>\n" +
                        "                    </tr>");
            }
            builder.append(" </tbody>\n" +
                    "            </table>");
        }
        return builder.toString();
    }

    /**
     * Assembles the HTML body: the text section with a heading chosen by isTransform, a fixed
     * reproduction-steps template only when creating, then one table section each for the basic,
     * extra and third info maps when non-empty. desc must not be null, because isEmpty is called
     * on it.
     */
    private String buildContent(boolean isTransform, String desc,Map<String,String> basicInfoMap,Map<String,String> extraInfoMap,Map<String,String> gmInfo){
        StringBuilder builder = new StringBuilder();
        if (!desc.isEmpty()){
            builder.append("<h2>");
            builder.append(isTransform?"评论":"问题描述");
            builder.append("</h2>");
            // Newlines become HTML line breaks because the tracker renders this body as HTML.
            builder.append(desc.replace("\n","<br/>"));
        }
        // Transfer comments leave out the steps template; only a new bug gets it for the reporter
        // to fill in.
        if(!isTransform){
            builder.append("<h2>重现步骤</h2>");
            builder.append("step1:<br/>"+
                    "step2:<br/>"+
                    "step3:<br/><span style='color:red;'>期望结果：</span><br/><span style='color:red;'>实际结果：</span><br/>");
        }
        if (!basicInfoMap.isEmpty()){
            builder.append("<h2>基础信息</h2>");
            String basicInfoList = buildInfoTableHtml(basicInfoMap);
            builder.append(basicInfoList);
        }
        if (!extraInfoMap.isEmpty()){
            builder.append("<h2>附带信息</h2>");
            String extraInfoList = buildInfoTableHtml(extraInfoMap);
            builder.append(extraInfoList);
        }
        if (!gmInfo.isEmpty()){
            builder.append("<h2>五指信息</h2>");
            String gmInfoList = buildInfoTableHtml(gmInfo);
            builder.append(gmInfoList);
        }

        return builder.toString();
    }

    /**
     * Returns player markup for an uploaded recording. The id is the attachment id from the upload
     * response, and it is used for both the video source and the poster frame under the current
     * workspace.
     */
    private String buildVideoHtml(String videoId){
        return "<div>\n" +
                "    <div class=\"tox-clear-float\">\n" +
                "        <p><video style=\"object-fit: cover;\" height=\"400\"  width=\"800\" controls=\"controls\" preload=\"none\" " +
                "               src=\"https://files.bugtracker.example/"+getWorkspaceId()+"/attachments/preview_attachments/"+videoId+"/bug_description\"\n" +
                "                poster=\"https://bugtracker.example/"+getWorkspaceId()+"/attachments/preview_video_poster/"+videoId+"\">\n" +
                "                <source\n" +
                "                    src=\"https://files.bugtracker.example/"+getWorkspaceId()+"/attachments/preview_attachments/"+videoId+"/bug_description\">\n" +
                "            </video></p>\n" +
                "    </div>\n" +
                "</div>\n";
    }

    /**
     * Changes a bug's status by posting its id, title and new status to the bugs endpoint. The
     * caller's callback is only called for failures: on success the flow continues through media
     * upload and the game service's attachment export, whose result arrives in
     * onAttachmentExportSucceed and is reported to BSSGPageCreateBug.
     */
    public void transformBug(BSSGBugTransformParams transformParams, IBSSGNetworkResponseCallback callback) {
        BSSGLog.i(TAG, "开始流转bug单");
        String url = getBaseUrl() + "/bugs";
        HashMap<String, String> params = getCommonParams();
        BSSGBugInfo bugInfo = transformParams.getBug();
        // Without a selected bug nothing is sent and the caller is told at once.
        if (bugInfo == null){
            callback.onFailed("没有选择bug单");
            return;
        }
        String selectStatus = transformParams.getNewStatusKey();
        params.put("id", bugInfo.getId());
        params.put("title", bugInfo.getName());
        params.put("status", selectStatus);
        BSSGNetworkUtil.INSTANCE.post(url, params, getHeaders(), false, new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // res is not forwarded after this, so the added key is only visible here; copyLink
                // is what hands the link on.
                final String tapdLink = "https://bugtracker.example/"+getWorkspaceId()+"/bugtrace/bugs/view/" + bugInfo.getId();
                try {
                    res.put("tapdLink", tapdLink);
                }catch (JSONException e){
                    BSSGLog.e("transformBug", "put link failed,link=" + tapdLink);
                }
                BSSGUtil.copyLink(tapdLink);
                // Upload names follow time_status_sourceFileName, e.g. status " fixed " becomes
                // TIME_fixed_shot.png after the trim. This keeps the uploaded names in line with
                // the attachment list built by buildComment.
                for (BSSGMedia media : transformParams.getMedias()){
                    media.setUploadName(BSSGUtil.getCommentTime() + "_" + transformParams.getNewStatus().trim() + "_" + media.getSourceFileName());
                }
                // The export request waits until every upload has reported, because infoHtml must
                // contain the collected media table.
                uploadMedias(transformParams.getMedias(), bugInfo.getId(), mediaHtml -> {
                    try{
                        // Without a bound game service the flow stops here with no export and no
                        // callback.
                        if (BSSGFloatAidlService.getGameService() != null){
                            // Maps each attachment type key to whether the user left its toggle
                            // checked; passed unchanged to the game service.
                            Map<String, Boolean> isReportToGameAttachTypeMap = new HashMap<>();
                            List<BSSGToggleInfo> toggles = transformParams.getAttachInfoToggle();
                            for (BSSGToggleInfo toggle : toggles){
                                isReportToGameAttachTypeMap.put(toggle.getKey(), toggle.isChecked());
                            }
                            // onAttachmentExportSucceed reads these same keys from its extraInfo
                            // argument, so renaming one here needs the same change there.
                            JSONObject extraInfo = new JSONObject();
                            extraInfo.put("bugId", bugInfo.getId());
                            extraInfo.put("commentContent", buildComment(transformParams));
                            extraInfo.put("newStatus", transformParams.getNewStatus().trim());
                            extraInfo.put("infoHtml", buildContent(true, transformParams.getComment(), transformParams.getBaseInfo(), transformParams.getExtraInfo(), transformParams.getGmInfo()) + "<br/>" + mediaHtml);
                            // Only the first processor becomes the comment author. An empty
                            // processor list throws here and ends in the catch below, which
                            // reports failure.
                            extraInfo.put("processor", transformParams.getProcessor().get(0).getUser());
                            extraInfo.put("isTransformMode", true);
                            BSSGFloatAidlService.getGameService().onAttachmentsExport(isReportToGameAttachTypeMap, extraInfo.toString());
                        }
                    }catch (Exception e){
                        callback.onFailed("导出附件失败");
                        BSSGLog.e("BSSGNetworkAPIManager","exportAttachment failed, cause=" + e);
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
     }

    /**
     * Comment text: each processor as "user(name) ", a line break, the user's comment, a blank
     * line, then a heading and one attachment name per line. onAttachmentExportSucceed appends the
     * exported file names after this text, so they continue the same list.
     */
    private String buildComment(BSSGBugTransformParams transformParams){
        StringBuilder builder = new StringBuilder();
        for(BSSGUser user : transformParams.getProcessor()){
            builder.append(user.getUser());
            builder.append("(");
            builder.append(user.getName());
            builder.append(")");
            builder.append(" ");
        }
        builder.append("<br/>");
        builder.append(transformParams.getComment());
        builder.append("<br/>");
        builder.append("<br/>");

        // 附件列表
        builder.append("【附件列表】");
        builder.append("<br/>");
        for (BSSGMedia media : transformParams.getMedias()) {
            // Falls back to the same time_status_file pattern transformBug assigns, for media
            // whose upload name was never set.
            if (media.getUploadName().isEmpty()){
                builder.append(BSSGUtil.getCommentTime());
                builder.append("_");
                builder.append(transformParams.getNewStatus().trim());
                builder.append("_");
                builder.append(media.getSourceFileName());
            }else{
                builder.append(media.getUploadName());
            }
            builder.append("<br/>");
        }
        return builder.toString();
    }

    /**
     * Posts a remark on a bug under the given author. workspace_id is put again with the same
     * value the common parameters already hold.
     */
    private void addComment(String entryId, String author, String description, IBSSGNetworkResponseCallback callback){
        BSSGLog.i(TAG, "开始添加评论");
        String url = getBaseUrl() + "/comments";
        HashMap<String, String> params = getCommonParams();
        params.put("entry_type", "bug_remark");
        params.put("entry_id", entryId);
        params.put("author", author);
        params.put("workspace_id", getWorkspaceId());
        params.put("description", description);
        BSSGNetworkUtil.INSTANCE.post(url, params, getHeaders(), false, callback);
    }

    /**
     * Order matters: the bug must exist first, because its id is the entry_id for every upload and
     * the source of the story relation. The caller's callback is only called for failures;
     * completion reaches BSSGPageCreateBug through the export flow, as in transformBug.
     */
    public void createBug(BSSGUploadParams params, IBSSGNetworkResponseCallback callback) {
        BSSGLog.i(TAG, "开始提交bug单");
        preCreateBug(params, new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                BSSGLog.i(TAG, "bug单创建成功");
                // parseBugId returns an empty string for any rejected or malformed response, so
                // this one check covers all failure shapes.
                String bugId = parseBugId(res);
                if (TextUtils.isEmpty(bugId)){
                    callback.onFailed(BSSGUtil.getString(R.string.bssg_create_bug_failed));
                    return;
                }
                // The story relation is started and not awaited; its outcome is only logged and
                // never blocks or fails the bug submission.
                if (!TextUtils.isEmpty(params.getRefStoryId())){
                    //关联需求
                    createStoryRef(params,bugId);
                }
                // The updated description needs the media HTML, so the content update only runs
                // once all uploads have reported.
                uploadMedias(params.getMedias(), bugId, mediaHtml -> updateBugContent(params, bugId, mediaHtml, callback));
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /**
     * Always calls back with a list, empty on request failure or missing data and never null. Each
     * template carries an empty field list here; getTemplatesFields fetches the fields separately.
     */
    public void getAllTemplates(IBSSGCallback<ArrayList<BSSGTemplateInfo>> callback) {
        String url = getBaseUrl() + "/bugs/template_list";
        HashMap<String, String> params = getCommonParams();
        BSSGNetworkUtil.INSTANCE.get(url, params, getHeaders(), new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                JSONArray data = res.optJSONArray("data");
                if (data != null){
                    ArrayList<BSSGTemplateInfo> templateInfos = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject template = data.optJSONObject(i);
                        // Non-object array elements are skipped instead of ending the parse.
                        if (template == null){
                            continue;
                        }
                        JSONObject templateData = template.optJSONObject("WorkitemTemplate");
                        if (templateData != null){
                            String id = templateData.optString("id");
                            String name = templateData.optString("name");
                            String description = templateData.optString("description");
                            String isDefaultStr = templateData.optString("default");
                            // The server sends this flag as a string; only exactly "1" marks the
                            // default template.
                            boolean isDefault = isDefaultStr.equals("1");
                            templateInfos.add(new BSSGTemplateInfo(id, name, description, isDefault,new ArrayList<>()));
                        }
                    }
                    callback.onCallback(templateInfos);
                }else {
                    callback.onCallback(new ArrayList<>());
                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onCallback(new ArrayList<>());
            }
        });

    }

    /**
     * Fetches one template's fields and calls back with null on failure or missing data. Fields
     * whose key is not in mTemplateFieldLabel are dropped completely, so the result depends on
     * getAllTemplateFields having finished first.
     */
    public void getTemplatesFields(String templateId,IBSSGCallback<BSSGTemplateFieldsResult> callback) {
        HashMap<String, String> params = getCommonParams();
        params.put("template_id", templateId);
        String url = getBaseUrl() + "/bugs/get_default_bug_template";
        BSSGNetworkUtil.INSTANCE.get(url, params, getHeaders(), new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                JSONArray data = res.optJSONArray("data");
                if (data != null){
                    ArrayList<BSSGTemplateFieldInfo> fields = new ArrayList<>();
                    String title = "";
                    String description = "";
                    String creator = "";
                    String processor = "";
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject field = data.optJSONObject(i);
                        if (field == null){
                            continue;
                        }
                        JSONObject fieldData = field.optJSONObject("WorkitemTemplateField");
                        if (fieldData != null){
                            String value = fieldData.optString("value");
                            String fieldKey = fieldData.optString("field");
                            boolean required = fieldData.optString("required").equals("1");
                            BSSGFieldInfo fieldInfo = mTemplateFieldLabel.get(fieldKey);
                            if (fieldInfo ==null){
                                continue;
                            }
                            // Title, description, reporter and current owner values go into the
                            // result's own slots whether or not the field is also shown.
                            switch (fieldKey) {
                                case "title":
                                    title = value;
                                    break;
                                case "description":
                                    description = value;
                                    break;
                                case "reporter":
                                    creator = value;
                                    break;
                                case "current_owner":
                                    processor = value;
                                    break;
                            }
                            // Only fields that needShow accepts become editable entries; the rest
                            // still feed the four slots above.
                            if (BSSGFieldInfo.Companion.needShow(fieldKey)){
                                // os and platform are forced to Android. preCreateBug puts
                                // template values after its own os and platform entries, so those
                                // entries would otherwise be replaced by template defaults.
                                if (fieldInfo.getName().equals("os") || fieldInfo.getName().equals("platform")){
                                    value = "Android";
                                }
                                fields.add(new BSSGTemplateFieldInfo(value, required, fieldInfo));
                            }
                        }
                    }
                    // Missing keys leave the four slots as empty strings, never null.
                    BSSGTemplateFieldsResult result = new BSSGTemplateFieldsResult(title, description, processor, creator, fields);
                    callback.onCallback(result);
                }else {
                    callback.onCallback(null);
                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onCallback(null);
            }
        });

    }

    /**
     * Returns null until the field metadata has loaded, or for a key the server did not list.
     */
    public BSSGFieldInfo getFieldInfo(String fieldKey){
        return mTemplateFieldLabel.get(fieldKey);
    }

    /**
     * Fills mTemplateFieldLabel from an object keyed by field key, each entry holding a label, an
     * optional options object and an html_type. Failure is only logged, and since only the
     * constructor calls this, the map then stays empty for the life of the instance.
     */
    private void getAllTemplateFields(){
        HashMap<String, String> params = getCommonParams();
        String url = getBaseUrl() + "/bugs/get_fields_info";
        BSSGNetworkUtil.INSTANCE.get(url, params, getHeaders(), new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                JSONObject dataJsonObject = res.optJSONObject("data");
                if (dataJsonObject == null){
                    BSSGLog.e("getTemplatesFieldsLabel", "data is null");
                    return;
                }
                Iterator<String> keys = dataJsonObject.keys();
                while (keys.hasNext()) {
                    // Each key has its own try block, so one bad entry does not stop the remaining
                    // keys from loading.
                    try {
                        String key = keys.next();
                        JSONObject fieldInfo = dataJsonObject.optJSONObject(key);
                        if (fieldInfo != null) {
                            String value = fieldInfo.optString("label");
                            JSONObject optionsObj = fieldInfo.optJSONObject("options");
                            // LinkedHashMap keeps the options in the order the JSON iterator
                            // yields them, for display.
                            LinkedHashMap<String,String> options = new LinkedHashMap<>();
                            if (optionsObj != null){
                                Iterator<String> optionKeys = optionsObj.keys();
                                while (optionKeys.hasNext()) {
                                    String option = optionKeys.next();
                                    String optionValue = optionsObj.optString(option);
                                    options.put(option, optionValue);
                                }
                            }
                            String html_type = fieldInfo.optString("html_type");
                            mTemplateFieldLabel.put(key, new BSSGFieldInfo(key, value, options,html_type));
                            BSSGLog.i("getTemplatesFieldsLabel", key+": "+fieldInfo);
                        }
                    }catch (Exception e){
                        BSSGLog.e(e);
                    }

                }
            }

            @Override
            public void onFailed(String msg) {
                BSSGLog.e("getTemplatesFieldsLabel", msg);
            }
        });
    }


    /**
     * Rewrites the new bug's description as the built body, a line break, and the media table from
     * uploadMedias, which is empty when nothing uploaded. On success it copies the bug link and
     * asks the game service to export attachments in non-transform mode.
     */
    private void updateBugContent(BSSGUploadParams params,String bugId,String imgHtml,IBSSGNetworkResponseCallback callback){
        BSSGLog.i(TAG, "updateBugContent start");
        //在描述中加入参数信息，然后更新bug单
        HashMap<String, String> fields = getCommonParams();
        String description = buildContent(false, params.getDesc(), params.getBaseInfo(), params.getExtraInfo(),params.getGmInfo()) + "<br/>" + imgHtml;
        fields.put("id", bugId);
        fields.put("workspace_id", getWorkspaceId());
        fields.put("description", description);
        String url = getBaseUrl() + "/bugs";
        BSSGNetworkUtil.INSTANCE.post(url, fields, getHeaders(),false, new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // As in transformBug, the link key only lives in this local response; copyLink
                // passes the link on.
                final String tapdLink = "https://bugtracker.example/"+getWorkspaceId()+"/bugtrace/bugs/view/" + bugId;
                try {
                    res.put("tapdLink", tapdLink);
                }catch (JSONException e){
                    BSSGLog.e("updateBugContent", "put link failed,link=" + tapdLink);
                }
                BSSGUtil.copyLink(tapdLink);
                try{
                    if (BSSGFloatAidlService.getGameService() != null){
                        JSONObject extraInfo = new JSONObject();
                        Map<String, Boolean> isReportToGameAttachTypeMap = new HashMap<>();
                        List<BSSGToggleInfo> toggles = params.getAttachInfoToggle();
                        for (BSSGToggleInfo toggle : toggles){
                            isReportToGameAttachTypeMap.put(toggle.getKey(), toggle.isChecked());
                        }
                        extraInfo.put("bugId", bugId);
                        // isTransformMode false makes onAttachmentExportSucceed skip the info file
                        // and the comment and only upload the exported files.
                        extraInfo.put("isTransformMode", false);
                        BSSGFloatAidlService.getGameService().onAttachmentsExport(isReportToGameAttachTypeMap, extraInfo.toString());
                    }
                }catch (Exception e){
                    // An export error reaches the caller as a failure even though the bug and its
                    // description were already saved.
                    callback.onFailed("导出附件失败");
                    BSSGLog.e("BSSGNetworkAPIManager","onLogExport call failed, cause=" + e);
                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /**
     * Links the bug to a story. The result is only logged and never reaches createBug's caller.
     */
    private void createStoryRef(BSSGUploadParams params,String bugId){
        BSSGLog.i(TAG, "开始关联需求单");
        String url = getBaseUrl() + "/relations";
        HashMap<String, String> fields = getCommonParams();
        fields.put("source_type", "bug");
        fields.put("target_type", "story");
        fields.put("source_id", bugId);
        // The target id carries the prefix "10" plus the workspace id once: with workspace 123,
        // input "456" becomes "10123456", and input "10123456" has the prefix removed and then
        // re-added, giving the same value.
        String storyIdPrefix = "10" + getWorkspaceId();
        fields.put("target_id", storyIdPrefix + params.getRefStoryId().replace(storyIdPrefix,""));
        BSSGNetworkUtil.INSTANCE.post(url, fields, getHeaders(), false, new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                BSSGLog.i(TAG, "关联需求id"+params.getRefStoryId()+"成功");
            }

            @Override
            public void onFailed(String msg) {
                BSSGLog.i(TAG, "关联需求id"+params.getRefStoryId()+"失败，原因："+msg);
            }
        });
    }

    /**
     * Stores data under a document name, sent as data.toString(). Reports true only when the
     * response status is 1, and false otherwise or on request failure.
     */
    public void saveData(String document,Object data,IBSSGCallback<Boolean> callback){
        HashMap<String, Object> params = new HashMap<>(getCommonParams());
        params.put("document", document);
        params.put("data", data.toString());
        String url = getBaseUrl() + "/open_app_storage/save";
        BSSGNetworkUtil.INSTANCE.post(url, params, getHeaders(), false, new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                BSSGLog.i(TAG, "保存数据成功, document=" + document + " res="+res.toString() + " data="+data);
                callback.onCallback(res.optLong("status") == 1);
            }

            @Override
            public void onFailed(String msg) {
                BSSGLog.e(TAG, "保存数据失败，原因："+msg);
                callback.onCallback(false);
            }
        });
    }

    /**
     * Returns at most the first 20 matches, since limit and offset are fixed. The raw response is
     * passed on, or null on failure; the JSONObject condition and the int paging values are why
     * the parameter map holds Object values.
     */
    public void queryData(String document,JSONObject condition,IBSSGCallback<JSONObject> callback){
        HashMap<String, Object> params = new HashMap<>(getCommonParams());
        params.put("document", document);
        params.put("condition", condition);
        params.put("limit", 20);
        params.put("offset", 0);
        String url = getBaseUrl() + "/open_app_storage/query";
        BSSGNetworkUtil.INSTANCE.post(url, params, getHeaders(), false, new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                BSSGLog.i(TAG, "查询数据成功,document="+document+" res="+res.toString());
                callback.onCallback(res);
            }

            @Override
            public void onFailed(String msg) {
                BSSGLog.e(TAG, "查询数据失败，原因："+msg);
                callback.onCallback(null);
            }
        });
    }

    /**
     * Reports true only when the response status is 1, and false otherwise or on request failure.
     */
    public void deleteData(String document,JSONObject condition,IBSSGCallback<Boolean> callback){
        HashMap<String, Object> params = new HashMap<>(getCommonParams());
        params.put("document", document);
        params.put("condition", condition);
        String url = getBaseUrl() + "/open_app_storage/delete";
        BSSGNetworkUtil.INSTANCE.post(url, params, getHeaders(), false, new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                BSSGLog.i(TAG, "删除数据成功,document="+document+" res="+res.toString());
                callback.onCallback(res.optLong("status") == 1);
            }

            @Override
            public void onFailed(String msg) {
                BSSGLog.e(TAG, "删除数据失败，原因："+msg);
                callback.onCallback(false);
            }
        });
    }


    /**
     * Uploads all media in parallel and calls back once with the combined media table HTML, or
     * with an empty string for an empty list. Failed uploads only show a toast and are left out of
     * the table; if the wait throws, the callback is never called.
     */
    private void uploadMedias(List<BSSGMedia> medias, String bugId, IBSSGCallback<String> callback){
        BSSGLog.i(TAG, "uploadMedias start");
        if(medias.isEmpty()){
            callback.onCallback("");
            return;
        }
        // Keyed by list index, so concurrent callbacks write separate slots and the final pass can
        // find the matching BSSGMedia.
        ConcurrentHashMap<Integer,String> uploadMediasMap = new ConcurrentHashMap<>();
        final int size = medias.size();
        // Each upload callback counts down once when it finishes, whether it succeeds or fails. A
        // screenshot makes two uploads (image and attachment), so it counts twice.
        int uploadCount = size;
        for (BSSGMedia media : medias) {
            if (media.getType() == BSSGMedia.TYPE_IMAGE) {
                uploadCount++;
            }
        }
        // Example: two screenshots and one recording give 3 + 2 = 5 countdowns. The await below
        // has no timeout, so it returns only after every upload has reported.
        CountDownLatch latch = new CountDownLatch(uploadCount);

        for (int i = 0; i < size; i++) {
            final BSSGMedia media = medias.get(i);
            int finalI = i;
            // A screenshot runs the image upload and then still falls through to the attachment
            // upload below, because there is no else.
            BSSGUtil.commonExecutors.submit(()->{
                // 类型0为截图
                if(media.getType() == BSSGMedia.TYPE_IMAGE){
                    String url = getBaseUrl() + "/files/upload_image";
                    BSSGNetworkUtil.INSTANCE.uploadFile(url, media.getUri(),getCommonParams(), getHeaders(), "image",media.getUploadName(), new IBSSGNetworkResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if(res.optInt("status") == 1){
                                JSONObject data = res.optJSONObject("data");
                                if(data != null){
                                    // Sets a fixed 800px width and turns the server's relative
                                    // image path into an absolute one on the file host, so the
                                    // image renders inside the bug description.
                                    String html = data.optString("html_code")
                                            .replace("<img ","<img style=\"width:800px;\" ")
                                            .replace("src=\"/tfl","src=\"https://files.bugtracker.example/tfl");
                                    uploadMediasMap.put(finalI, html);
                                }else {
                                    BSSGUtil.showToast("截图" + media.getUri() + "上传失败");
                                }
                            } else{
                                BSSGUtil.showToast("截图" + media.getUri() + "上传失败");
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onFailed(String msg) {
                            BSSGUtil.showToast("截图" + media.getSourceFileName() + "上传失败+" +msg);
                            latch.countDown();
                        }
                    });
                }

                // Every media of any type is also stored as an attachment of the bug; only
                // recordings turn the result into embed HTML.
                String url = getBaseUrl() + "/files/upload_attachment";
                HashMap<String, String> formParams = getCommonParams();
                formParams.put("type", "bug");
                formParams.put("entry_id", bugId);
                String uploadName = media.getUploadName();
                // An empty upload name falls back to the source file name.
                if (uploadName.isEmpty()){
                    uploadName = media.getSourceFileName();
                }
                if (uploadName == null){
                    uploadName = "";
                }
                BSSGNetworkUtil.INSTANCE.uploadFile(url, media.getUri(), formParams, getHeaders(), "file",uploadName,new IBSSGNetworkResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if(res.optInt("status") == 1){
                            JSONObject data = res.optJSONObject("data");
                            if(data != null){
                                JSONObject attachment = data.optJSONObject("Attachment");
                                if (attachment != null){
                                    // Despite its name this holds the attachment's id from the
                                    // response, which buildVideoHtml needs.
                                    String bugId = attachment.optString("id");
                                    if (!TextUtils.isEmpty(bugId)){
                                        // 类型1为录屏
                                        if (media.getType() == BSSGMedia.TYPE_VIDEO){
                                            String videoHtml = buildVideoHtml(bugId);
                                            uploadMediasMap.put(finalI, videoHtml);
                                        }
                                    }else {
                                        BSSGUtil.showToast("录屏" + media.getSourceFileName() + "上传失败, bugId is null");
                                    }
                                }else {
                                    BSSGUtil.showToast("录屏" + media.getSourceFileName() + "上传失败, Attachment is null");
                                }
                            }else {
                                BSSGUtil.showToast("录屏" + media.getSourceFileName() + "上传失败, data is null");
                            }
                        } else{
                            BSSGUtil.showToast("录屏" + media.getSourceFileName() + "上传失败, status!=-1");
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onFailed(String msg) {
                        BSSGUtil.showToast("录屏" + media.getSourceFileName() + "上传失败\n" + msg);
                        latch.countDown();
                    }
                });
            });
        }
        // The wait runs as a separate executor task, so the calling thread is not blocked.
        BSSGUtil.commonExecutors.submit(()->{
            try {
                latch.await();
                List<Pair<String,BSSGMedia>> mediaHtmlList = new ArrayList<>();
                for (Integer key : uploadMediasMap.keySet()){
                    String mediaHtml = uploadMediasMap.get(key);
                    // The index key leads back to the original media, whose type, note and extra
                    // info shape its table block.
                    BSSGMedia media = medias.get(key);
                    mediaHtmlList.add(new Pair<>(mediaHtml, media));
                }
                String totalMediaHtml = buildMediaHtml(mediaHtmlList);
                callback.onCallback(totalMediaHtml);
            }catch (Exception e){
                BSSGLog.e(e);
                BSSGUtil.showToast("上传图片出错，cause=" + e.getMessage());
            }
        });
    }

    /**
     * Creates the bug with its title, fixed os and platform values, the first creator as reporter
     * and all processors as owners. Template field values are put last, so any that share a key
     * with an earlier entry replace it. An empty creator list throws before any request is sent.
     */
    private void preCreateBug(BSSGUploadParams params, IBSSGNetworkResponseCallback callback) {
        BSSGLog.i(TAG, "preCreateBug start");
        HashMap<String, String> fields = getCommonParams();
        fields.put("title", params.getTitle());
        fields.put("os", "Android");
        fields.put("platform", "Android");
        fields.put("reporter", params.getCreator().get(0).getUser());
        fields.put("current_owner", buildUserStr(params.getProcessor()));
        BSSGTemplateInfo templateInfo = params.getTemplateInfo();
        fields.put("custom_field_31", "是");
        // Without a template the bug is created from the fixed fields alone.
        if (templateInfo != null){
            fields.put("template_id", templateInfo.getId());
            List<BSSGTemplateFieldInfo> templateFields = templateInfo.getFields();
            for (BSSGTemplateFieldInfo fieldInfo : templateFields) {
                fields.put(fieldInfo.getField().getName(), fieldInfo.getValue());
            }
        }
        String url = getBaseUrl() + "/bugs";
        BSSGNetworkUtil.INSTANCE.post(url, fields, getHeaders(), false, callback);
    }

    /**
     * Runs an id search first and, only if it succeeds, a name search. The name results are
     * appended to the id results' array and returned as one object with status and data, so a
     * story matching both appears twice. If the id search fails, no name search is tried.
     */
    public void searchStories(String keyword,int page,int pageSize, IBSSGNetworkResponseCallback callback) {
        BSSGLog.i(TAG, "searchStories start, keyword=" + keyword);
        HashMap<String, Object> params = new HashMap<>(getCommonParams());
        searchStoriesById(keyword, new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                int status = res.optInt("status");
                JSONArray data = res.optJSONArray("data");
                if (status == 1 && data != null) {
                    params.put("name", keyword);
                    params.put("page", page);
                    params.put("limit", pageSize);
                    // The space in the sort order is already percent-encoded here.
                    params.put("order", "created%20desc");
                    params.put("fields", "id,name");
                    String url = getBaseUrl() + "/stories";
                    BSSGNetworkUtil.INSTANCE.get(url, params, getHeaders(), new IBSSGNetworkResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            int status = res.optInt("status");
                            JSONArray storyList = res.optJSONArray("data");
                            if (status == 1 && storyList != null){
                                for(int i = 0; i < storyList.length(); i++){
                                    // Appends into the data array from the id search, so id
                                    // matches stay ahead of name matches in the combined result.
                                    data.put(storyList.optJSONObject(i));
                                }
                                JSONObject result = new JSONObject();
                                try{
                                    result.put("status", status);
                                    result.put("data", data);
                                    callback.onSuccess(result);
                                }catch (JSONException e){
                                    BSSGLog.e("parse search story result failed",e);
                                    callback.onFailed("搜索需求失败");
                                }
                            }else {
                                callback.onFailed("搜索需求失败");
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            callback.onFailed(msg);
                        }
                    });
                }else {
                    callback.onFailed("搜索需求失败");
                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /**
     * Turns the keyword into candidate ids. It is kept as-is if it already starts with "10" or
     * "11" followed by the workspace id; otherwise both prefixes are tried, e.g. workspace 123 and
     * keyword 45 give "1012345,1112345". Up to 300 matches are requested.
     */
    private void searchStoriesById(String keyword, IBSSGNetworkResponseCallback callback){
        HashMap<String, Object> params = new HashMap<>(getCommonParams());
        String storyId10 = "10" + getWorkspaceId();
        String storyId11 = "11" + getWorkspaceId();
        if (keyword.startsWith(storyId10) || keyword.startsWith(storyId11)){
            params.put("id",keyword);
        }else {
            String keyword10 = storyId10 + keyword;
            String keyword11 = storyId11 + keyword;
            params.put("id",keyword10 + "," + keyword11);
        }
        params.put("limit", 300);
        params.put("order", "created%20desc");
        params.put("fields", "id,name");
        String url = getBaseUrl() + "/stories";
        BSSGNetworkUtil.INSTANCE.get(url, params, getHeaders(), callback);
    }

    /**
     * Same two-step merge as searchStories. The status and owner filters are applied to both
     * queries, and only when non-empty.
     */
    public void searchBugs(String keyword,String statusName,String processors,int page,int pageSize, IBSSGNetworkResponseCallback callback) {
        BSSGLog.i(TAG, "searchBugs start, keyword=" + keyword+" statusName="+statusName+" processors="+processors);
        HashMap<String, Object> params = new HashMap<>(getCommonParams());
        searchBugsById(keyword,statusName,processors,new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                int status = res.optInt("status");
                JSONArray data = res.optJSONArray("data");
                // The name search only starts after the id search returned status 1 with a data
                // array; any other answer fails the whole search.
                if (status == 1 && data != null) {
                    params.put("title", keyword);
                    if (!TextUtils.isEmpty(statusName)){
                        params.put("status",statusName);
                    }
                    if (!TextUtils.isEmpty(processors)){
                        params.put("current_owner",processors);
                    }
                    params.put("page", page);
                    params.put("limit", pageSize);
                    params.put("order", "created%20desc");
                    params.put("fields", "id,title,status,current_owner");
                    String url = getBaseUrl() + "/bugs";
                    BSSGNetworkUtil.INSTANCE.get(url, params, getHeaders(), new IBSSGNetworkResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            int status = res.optInt("status");
                            JSONArray bugList = res.optJSONArray("data");
                            if (status == 1 && bugList != null){
                                for(int i = 0; i < bugList.length(); i++){
                                    data.put(bugList.optJSONObject(i));
                                }
                                JSONObject result = new JSONObject();
                                try{
                                    result.put("status", status);
                                    result.put("data", data);
                                    callback.onSuccess(result);
                                }catch (JSONException e){
                                    BSSGLog.e("parse search bugs result failed",e);
                                    callback.onFailed("搜索缺陷失败");
                                }
                            }else {
                                callback.onFailed("搜索缺陷失败");
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            callback.onFailed(msg);
                        }
                    });
                }else {
                    callback.onFailed("搜索缺陷失败");
                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /**
     * Same id expansion as searchStoriesById, plus the optional status and owner filters.
     */
    private void searchBugsById(String keyword,String status,String processor, IBSSGNetworkResponseCallback callback){
        HashMap<String, Object> params = new HashMap<>(getCommonParams());
        String storyId10 = "10" + getWorkspaceId();
        String storyId11 = "11" + getWorkspaceId();
        if (keyword.startsWith(storyId10) || keyword.startsWith(storyId11)){
            params.put("id",keyword);
        }else {
            String keyword10 = storyId10 + keyword;
            String keyword11 = storyId11 + keyword;
            params.put("id",keyword10 + "," + keyword11);
        }
        params.put("limit", 300);
        if (!TextUtils.isEmpty(status)){
            params.put("status",status);
        }
        if (!TextUtils.isEmpty(processor)){
            params.put("current_owner",processor);
        }
        params.put("order", "created%20desc");
        params.put("fields", "id,title,status,current_owner");
        String url = getBaseUrl() + "/bugs";
        BSSGNetworkUtil.INSTANCE.get(url, params, getHeaders(), callback);
    }

    /**
     * Walks status, data and Bug in turn and returns an empty string at the first missing or
     * failing step, never null.
     */
    private String parseBugId(JSONObject result){
        if (result.optInt("status") != 1){
            return "";
        }
        JSONObject data = result.optJSONObject("data");
        if (data == null){
            return "";
        }
        JSONObject bug = data.optJSONObject("Bug");
        if (bug == null){
            return "";
        }
        String bugId = bug.optString("id");
        if (TextUtils.isEmpty(bugId)){
            return "";
        }
        return bugId;
    }

    /**
     * Uploads files in parallel as attachments of the bug and reports once: onSuccess with a null
     * response when all succeeded, otherwise onFailed naming the failed files. An empty list
     * bypasses the callback and reports completion straight to BSSGPageCreateBug.
     */
    public void uploadAttachments(String bugId, List<BSSGMedia> attachment, IBSSGNetworkResponseCallback callback){
        BSSGLog.i(TAG, "uploadAttachments start");
        if (attachment.isEmpty()){
            BSSGPageCreateBug page = BSSGPageCreateBug.getSelf();
            if (page != null){
                page.onSubmitComplete(bugId,attachment);
            }
            return;
        }
        final int size = attachment.size();
        BSSGLog.i(TAG, "attachment.size=" + size);
        // One countdown per file; unlike uploadMedias, no file is uploaded twice here.
        CountDownLatch latch = new CountDownLatch(size);
        // Copy-on-write list, because failures are added from concurrent upload callbacks.
        CopyOnWriteArrayList<BSSGMedia> uploadFileFailedList = new CopyOnWriteArrayList<>();
        for (int i = 0; i < size; i++) {
            final BSSGMedia media = attachment.get(i);
            BSSGUtil.commonExecutors.submit(()->{
                String url = getBaseUrl() + "/files/upload_attachment";
                HashMap<String, String> formParams = getCommonParams();
                formParams.put("type", "bug");
                formParams.put("entry_id", bugId);
                String uploadName = media.getUploadName();
                if (uploadName.isEmpty()){
                    uploadName = media.getSourceFileName();
                }
                if (uploadName == null){
                    uploadName = "";
                }
                BSSGNetworkUtil.INSTANCE.uploadFile(url, media.getUri(),formParams, getHeaders(), "file",uploadName,new IBSSGNetworkResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // Each failure path adds the media and counts down once before returning,
                        // so each file counts down exactly once.
                        if (res.optInt("status") != 1){
                            uploadFileFailedList.add(media);
                            latch.countDown();
                            return;
                        }
                        JSONObject data = res.optJSONObject("data");
                        if (data == null){
                            uploadFileFailedList.add(media);
                            latch.countDown();
                            return;
                        }
                        JSONObject attachment = data.optJSONObject("Attachment");
                        if (attachment == null){
                            uploadFileFailedList.add(media);
                            latch.countDown();
                            return;
                        }
                        // Holds the attachment's id; it is only checked for being non-empty.
                        String bugId = attachment.optString("id");
                        if (TextUtils.isEmpty(bugId)){
                            uploadFileFailedList.add(media);
                            latch.countDown();
                            return;
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onFailed(String msg) {
                        uploadFileFailedList.add(media);
                        latch.countDown();
                    }
                });
            });
        }
        BSSGUtil.commonExecutors.submit(()->{
            try {
                latch.await();
                if (!uploadFileFailedList.isEmpty()){
                    StringBuilder builder = new StringBuilder();
                    builder.append("附件：");
                    // Example: failed files "a.log" and "b.txt" produce the prefix, then
                    // "a.log,b.txt", then the suffix.
                    for (int i = 0; i < uploadFileFailedList.size(); i++) {
                        builder.append(uploadFileFailedList.get(i).getSourceFileName());
                        if (i < uploadFileFailedList.size() - 1){
                            builder.append(",");
                        }
                    }
                    builder.append("上传失败");
                    callback.onFailed(builder.toString());
                }else {
                    // The response is null, so callers' onSuccess must not read it; both callbacks
                    // built in onAttachmentExportSucceed ignore it.
                    callback.onSuccess(null);
                }

            }catch (Exception e){
                BSSGLog.e(e);
                callback.onFailed("上传附件失败，原因：" + e.getMessage());
            }
        });
    }

    /**
     * Entry point after the game service has exported attachment files; extraInfo is a JSON string
     * holding the keys set in transformBug or updateBugContent. Parse errors, file errors and any
     * other exception are reported as a submit failure to BSSGPageCreateBug when that page exists.
     */
    public void onAttachmentExportSucceed(String[] filePathArr,String extraInfo){
        //导出附件成功
        try{
            BSSGLog.i(TAG, "onAttachmentExportSucceed filePathArr=" + Arrays.toString(filePathArr)+" extraInfo=" + extraInfo);
            JSONObject extraInfoObj = new JSONObject(extraInfo);
            String bugId;
            // A missing flag counts as create mode.
            boolean isTransformMode = extraInfoObj.optBoolean("isTransformMode", false);
            bugId = extraInfoObj.optString("bugId");
            final ArrayList<BSSGMedia> attachments = new ArrayList<>();
            IBSSGNetworkResponseCallback initCommentCallback;
            if (isTransformMode){
                String newStatus = extraInfoObj.optString("newStatus").trim();
                for (String filePath : filePathArr){
                    final BSSGMedia media = new BSSGMedia(filePath, BSSGMedia.TYPE_FILE,"","");
                    // Uses the same time_status_file naming as transformBug, so these files match
                    // the naming of the media in the comment's attachment list.
                    media.setUploadName(BSSGUtil.getCommentTime() + "_" + newStatus + "_" + media.getSourceFileName());
                    attachments.add(media);
                }
                String infoHtml = extraInfoObj.optString("infoHtml");
                //在缓存目录中生成一个html文件，然后上传
                Context context = BSSGUtil.getGlobalContext();
                // Without a context the info file cannot be written, so the whole submission is
                // reported as failed before any upload.
                if (context == null){
                    BSSGPageCreateBug page = BSSGPageCreateBug.getSelf();
                    if (page != null){
                        page.onSubmitFailed("生成信息html失败");
                    }
                    return;
                }
                File file = new File(BSSGDirUtil.getCacheDir(context), BSSGUtil.getCommentTime() + "_" + newStatus + "_流转信息.html");
                // createNewFile leaves an existing file in place and the stream opens in append
                // mode, so a file with the same name would end up with both contents. getBytes
                // uses the platform default charset.
                file.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(file, true)) {
                    fos.write(infoHtml.getBytes());
                }
                // The info file is added last, so it is uploaded with the exported files and
                // listed last in the comment.
                final BSSGMedia finalMedia = new BSSGMedia(file.getAbsolutePath(), BSSGMedia.TYPE_FILE,"","");
                finalMedia.setUploadName(file.getName());
                attachments.add(finalMedia);
                // In transform mode the comment is posted only after all uploads succeed, and the
                // page is told that submission completed only after the comment is posted.
                initCommentCallback = new IBSSGNetworkResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // commentContent already ends with the attachment heading from
                        // buildComment; appending each uploaded name continues that list, one per
                        // line.
                        StringBuilder builder = new StringBuilder(extraInfoObj.optString("commentContent"));
                        String processor = extraInfoObj.optString("processor");
                        for (BSSGMedia media : attachments){
                            builder.append(media.getUploadName());
                            builder.append("<br/>");
                        }
                        BSSGLog.i(TAG, "addComment bugId=" + bugId+" commentContent=" + builder);
                        // The comment is posted under the processor chosen in transformBug.
                        addComment(bugId, processor, builder.toString(), new IBSSGNetworkResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                BSSGPageCreateBug page = BSSGPageCreateBug.getSelf();
                                if (page != null){
                                    page.onSubmitComplete(bugId,attachments);
                                }
                            }

                            @Override
                            public void onFailed(String msg) {
                                BSSGPageCreateBug page = BSSGPageCreateBug.getSelf();
                                if (page != null){
                                    page.onSubmitFailed(msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String msg) {
                        BSSGPageCreateBug page = BSSGPageCreateBug.getSelf();
                        if (page != null){
                            page.onSubmitFailed(msg);
                        }
                    }
                };
            }else {
                // Create mode sets no upload names, unlike transform mode; uploadAttachments falls
                // back to the source file name when a name is empty.
                for (String filePath : filePathArr){
                    final BSSGMedia media = new BSSGMedia(filePath, BSSGMedia.TYPE_FILE,"","");
                    attachments.add(media);
                }
                // Create mode posts no comment: once uploads succeed, the page is told submission
                // completed.
                initCommentCallback = new IBSSGNetworkResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        BSSGPageCreateBug page = BSSGPageCreateBug.getSelf();
                        if (page != null){
                            page.onSubmitComplete(bugId,attachments);
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        BSSGPageCreateBug page = BSSGPageCreateBug.getSelf();
                        if (page != null){
                            page.onSubmitFailed(msg);
                        }
                    }
                };
            }
            // Both modes converge here. The callback chosen above decides what happens after the
            // uploads.
            uploadAttachments(bugId, attachments, initCommentCallback);
        }catch (Exception e){
            BSSGLog.e(TAG, "parse extraInfo failed, extraInfo=" + extraInfo);
            BSSGPageCreateBug page = BSSGPageCreateBug.getSelf();
            if (page != null){
                page.onSubmitFailed(e.toString());
            }
        }
    }

}
