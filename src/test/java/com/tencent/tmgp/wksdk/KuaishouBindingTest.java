package com.tencent.tmgp.wksdk;

import static com.tencent.tmgp.wdsdk.NativeResults.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.kwai.auth.KwaiAuthAPI;
import com.kwai.auth.KwaiAuthActivity;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.openapi.KwaiHandlerActivity;
import com.tencent.tmgp.Common.Apps;
import com.tencent.tmgp.bindserver.BindServer;
import com.tencent.tmgp.sgame.SGameActivity;
import com.tencent.tmgp.wdsdk.NativeResults;
import com.tencent.tmgp.wksdk.core.WKPlatform;
import com.tencent.tmgp.wksdk.core.WKSchemeActivity;
import com.tencent.tmgp.wksdk.ks.KSAbility;
import com.tencent.tmgp.wksdk.ks.KSAuth;
import com.tencent.tmgp.wksdk.ks.KSProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Kuaishou account binding as the game's native library drives it, against the bind server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class KuaishouBindingTest {
    /** The app id that the manifest's way back (tencentwksdk<app id>) names. */
    private static final String KS_APP = "ks0000000000";
    private static final String PDR = "pdr-2";
    private static final String SAAS = "saas-2";
    private static final String SECRET = "s3cret-2";
    private static final String OPENID = "game-open-2";
    private static final String ROLE = "role-2";
    private static final String KWAI = "com.smile.gifmaker";

    private Activity activity;
    private BindServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new BindServer(BindServer.KUAISHOU, PDR, SAAS, SECRET).start();
        NativeResults.metaData().putString("WKSDK.Server", server.url());
        assertTrue(WKPlatform.initConfig(KS_APP, PDR, SAAS, SECRET));
        assertTrue(WKPlatform.init(activity));
        WKPlatform.setActivityCur(null);
        setUser("login-token");
        Apps.install(KWAI, 1, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void setUser(String accessToken) {
        assertTrue(WKPlatform.setCurrentUser(OPENID, "uid-2", ROLE, "wx", accessToken, "1", "2", "part-2", "https://img.example/h", "Hero"));
    }

    /** The Kuaishou app answers a sign-in request through the SDK's answer activity. */
    private void answerSignIn(int errorCode, String code) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(KwaiAuthAPI.ACTION_AUTH, request.getAction());
        Bundle answer = new Bundle();
        answer.putString("kwai_auth.state", request.getStringExtra("kwai_auth.state"));
        answer.putInt("kwai_auth.error_code", errorCode);
        answer.putString("kwai_auth.code", code);
        Robolectric.buildActivity(KwaiAuthActivity.class, new Intent().putExtras(answer)).setup();
    }

    private void bindAs(String ksOpenId) throws Exception {
        new KSAuth().bind("user_info", "", "", "");
        answerSignIn(1, server.issueCode(ksOpenId));
        assertEquals("WKTools.OnBindResult(0, Success, 0, success, {\"ksOpenid\":\"" + ksOpenId + "\"})", await("WKTools.OnBindResult("));
    }

    @Test
    public void initKeepsTheConfigAndTheActivity() {
        assertFalse(WKPlatform.initConfig(KS_APP, PDR, "", SECRET));
        assertEquals(SAAS, WKPlatform.getSaasid());
        assertEquals(server.url(), WKPlatform.getServerHost());
        assertEquals(activity, WKPlatform.getActivityCur());
        WKPlatform.releaseActivity();
        assertNull(WKPlatform.getActivityCur());
    }

    @Test
    public void bindsQueriesAndUnbindsAKuaishouAccount() throws Exception {
        Apps.install("com.kuaishou.nebula", 1, null);
        new KSAuth().bind("user_info", "", "",
                "{\"configBindPlatform\":{\"forceBindPlatform\":true,\"bindPlatform\":\"nebula_app\"},\"commoninfo\":{\"a\":\"b\"}}");
        Intent request = shadowOf(activity).peekNextStartedActivity();
        assertEquals("the bound app only", "com.kuaishou.nebula", request.getPackage());
        assertEquals("code", request.getStringExtra("kwai_auth.auth_mode"));
        assertEquals(KS_APP, request.getStringExtra("kwai_auth.app_id"));
        answerSignIn(1, server.issueCode("ks-1"));
        assertEquals("WKTools.OnBindResult(0, Success, 0, success, {\"ksOpenid\":\"ks-1\"})", await("WKTools.OnBindResult("));
        JSONObject body = server.requests.get(0);
        assertEquals("part-2", body.getString("partition"));
        assertEquals("uid-2", body.getString("uid"));
        assertEquals("b", body.getJSONObject("commoninfo").getString("a"));
        assertEquals("Hero", body.getJSONObject("userinfo").getString("rolename"));

        new KSAuth().queryBind(OPENID, ROLE, "part-2", "uid-2", "");
        assertEquals("WKTools.OnQueryBindResult(0, Success, 0, success, {\"isBind\":true,\"ksOpenid\":\"ks-1\"})",
                await("WKTools.OnQueryBindResult("));
        new KSAuth().unbind("");
        assertEquals("WKTools.OnUnbindResult(0, Success, 0, success, {\"ksOpenid\":\"ks-1\"})", await("WKTools.OnUnbindResult("));
        new KSAuth().unbind("");
        assertEquals("WKTools.OnUnbindResult(5, server error, 1004, not bound, )", await("WKTools.OnUnbindResult("));
    }

    @Test
    public void signInFailuresReachTheEngine() throws Exception {
        new KSAuth().bind("user_info", "", "", "{\"configBindPlatform\":{\"bindPlatform\":\"other_app\"}}");
        assertEquals("WKTools.OnBindResult(9, bindPlatform is illegal, 9, bindPlatform is illegal, )", await("WKTools.OnBindResult("));
        new KSAuth().bind("user_info", "", "", "{\"configBindPlatform\":{\"forceBindPlatform\":true,\"bindPlatform\":\"nebula_app\"}}");
        assertEquals("WKTools.OnBindResult(9999, third error, " + KwaiAuthAPI.ERROR_NO_APP + ", no Kuaishou app to sign in with, )",
                await("WKTools.OnBindResult("));
        new KSAuth().bind("user_info", "", "", "");
        answerSignIn(-1, null);
        assertEquals("WKTools.OnBindResult(2, cancel, 2, cancel, )", await("WKTools.OnBindResult("));
        new KSAuth().bind("user_info", "", "", "");
        answerSignIn(1, "");
        assertEquals("WKTools.OnBindResult(9, Kuaishou code is empty, 9, Kuaishou code is empty, )", await("WKTools.OnBindResult("));
        new KSAuth().bind("user_info", "", "", "");
        answerSignIn(1, "forged");
        assertEquals("WKTools.OnBindResult(5, server error, 1003, invalid code, )", await("WKTools.OnBindResult("));
        setUser("");
        new KSAuth().bind("user_info", "", "", "");
        assertEquals("WKTools.OnBindResult(9, Invalid User Info, 9, Invalid User Info, )", await("WKTools.OnBindResult("));
    }

    @Test
    public void serverErrorsReachTheEngine() throws Exception {
        assertTrue(WKPlatform.initConfig(KS_APP, "pdr-other", SAAS, SECRET));
        new KSAuth().queryBind(OPENID, ROLE, "part-2", "uid-2", "");
        assertEquals("WKTools.OnQueryBindResult(5, server error, 1001, unknown app, )", await("WKTools.OnQueryBindResult("));
        new KSProfile().queryKsVideoCount(OPENID, ROLE, "part-2", "uid-2", "");
        assertEquals("WKTools.OnQueryKsVideoCountResult(5, server error, 1001, unknown app, )",
                await("WKTools.OnQueryKsVideoCountResult("));

        assertTrue(WKPlatform.initConfig(KS_APP, PDR, SAAS, "not-the-secret"));
        new KSAuth().unbind("");
        assertEquals("WKTools.OnUnbindResult(4, network error, 4, network error, )", await("WKTools.OnUnbindResult("));
    }

    @Test
    public void sceneAuthBindsInItsScene() throws Exception {
        new KSAuth().commonAuth("live", "user_info", "", "", "");
        answerSignIn(1, server.issueCode("ks-2"));
        assertEquals("WKTools.OnCommonAuthResult(0, Success, 0, success, {\"ksOpenid\":\"ks-2\"})", await("WKTools.OnCommonAuthResult("));
        assertEquals("live", server.requests.get(0).getString("scene"));
        new KSAuth().queryBind(OPENID, ROLE, "part-2", "uid-2", "");
        assertEquals("not bound outside its scene", "WKTools.OnQueryBindResult(0, Success, 0, success, {\"isBind\":false})",
                await("WKTools.OnQueryBindResult("));
    }

    private static JSONObject video(String photoId) throws Exception {
        return new JSONObject().put("photoId", photoId).put("caption", "clip " + photoId);
    }

    /** The JSON that a result of this prefix carries. */
    private static JSONObject data(String prefix) throws Exception {
        String result = await(prefix);
        assertTrue(result, result.startsWith(prefix));
        return new JSONObject(result.substring(prefix.length(), result.length() - 1));
    }

    @Test
    public void profileDataOfTheBoundKuaishouUser() throws Exception {
        server.addKsUser("ks-3", new JSONObject().put("nickname", "Kai"), new JSONArray().put(video("p1")).put(video("p2")).put(video("p3")));
        bindAs("ks-3");
        KSProfile profile = new KSProfile();

        profile.queryKsUserInfo(OPENID, ROLE, "part-2", "uid-2", "");
        JSONObject user = data("WKTools.OnQueryKsUserInfoResult(0, Success, 0, success, ");
        assertEquals("Kai", user.getString("nickname"));
        assertEquals("ks-3", user.getString("ksOpenid"));
        profile.queryKsVideoCount(OPENID, ROLE, "part-2", "uid-2", "");
        assertEquals(3, data("WKTools.OnQueryKsVideoCountResult(0, Success, 0, success, ").getInt("count"));
        profile.queryKsVideoInfo(OPENID, ROLE, "part-2", "uid-2", "p2", "");
        assertEquals("clip p2", data("WKTools.OnQueryKsVideoInfoResult(0, Success, 0, success, ").getString("caption"));

        profile.queryKsVideoList(OPENID, ROLE, "part-2", "uid-2", 2, "", "");
        JSONObject page = data("WKTools.OnQueryKsVideoListResult(0, Success, 0, success, ");
        assertEquals(2, page.getJSONArray("videos").length());
        profile.queryKsVideoList(OPENID, ROLE, "part-2", "uid-2", 2, page.getString("cursor"), "");
        page = data("WKTools.OnQueryKsVideoListResult(0, Success, 0, success, ");
        assertEquals("p3", page.getJSONArray("videos").getJSONObject(0).getString("photoId"));
        assertEquals("", page.getString("cursor"));
    }

    @Test
    public void profileQueriesReportTheServersRet() throws Exception {
        server.addKsUser("ks-4", new JSONObject(), new JSONArray().put(video("p1")));
        bindAs("ks-4");
        new KSProfile().queryKsVideoInfo(OPENID, ROLE, "part-2", "uid-2", "p9", "");
        assertEquals("WKTools.OnQueryKsVideoInfoResult(5, server error, 1005, no such video, )", await("WKTools.OnQueryKsVideoInfoResult("));
        new KSProfile().queryKsUserInfo(OPENID, "another-role", "part-2", "uid-2", "");
        assertEquals("WKTools.OnQueryKsUserInfoResult(5, server error, 1004, not bound, )", await("WKTools.OnQueryKsUserInfoResult("));
        setUser(null);
        new KSProfile().queryKsVideoList(OPENID, ROLE, "part-2", "uid-2", 2, "", "");
        assertEquals("WKTools.OnQueryKsVideoListResult(9, Invalid User Info, 9, Invalid User Info, )", await("WKTools.OnQueryKsVideoListResult("));
    }

    @Test
    public void jumpsToAKuaishouProfile() throws Exception {
        new KSAbility().jumpUserProfile("ks-1", "");
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(KWAI, request.getPackage());
        assertEquals("show_profile", request.getStringExtra("kwai_sdk.command"));
        assertEquals("ks-1", request.getStringExtra("kwai_sdk.target_open_id"));
        BaseResp resp = new BaseResp();
        resp.errorCode = 1;
        resp.sessionId = request.getStringExtra("kwai_sdk.session_id");
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        Robolectric.buildActivity(KwaiHandlerActivity.class, new Intent().putExtras(answer)).setup();
        assertEquals("WKTools.OnJumpUserProfileResult(0, success, 0, success)", await("WKTools.OnJumpUserProfileResult("));
    }

    /** Kuaishou's video manager, which kwai:// links open. */
    private void installVideoManager() {
        ComponentName manager = new ComponentName(KWAI, KWAI + ".VideoSelectActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("kwai");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(manager);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(manager, filter);
    }

    /** Kuaishou opens the way back that the request named, with the selection's result. */
    private Activity comeBack(String backLink, String result) {
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(backLink + "?from=ks")).putExtra("select_result", result);
        assertEquals(WKSchemeActivity.class.getName(),
                activity.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        return Robolectric.buildActivity(WKSchemeActivity.class, back).setup().get();
    }

    @Test
    public void videoManagerReturnsThroughTheSchemeAndRelaunchesTheGame() throws Exception {
        installVideoManager();
        new KSAbility().jumpVideoManager("{\"select_count\":3,\"ks_open_id\":\"ks-1\"}");
        Uri opened = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("kwai", opened.getScheme());
        assertEquals("videoselect", opened.getHost());
        assertEquals("ks-1", opened.getQueryParameter("openId"));
        assertEquals("3", opened.getQueryParameter("select_count"));
        String backLink = opened.getQueryParameter("back_link");
        assertEquals("tencentwksdk" + KS_APP + "://jump_video_callback", backLink);

        Activity scheme = comeBack(backLink, "success");
        assertEquals("WKTools.OnJumpVideoManagerResult(0, success, 0, success)", await("WKTools.OnJumpVideoManagerResult("));
        Intent relaunch = shadowOf(scheme).getNextStartedActivity();
        assertEquals(SGameActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("ks", relaunch.getStringExtra("from"));
        assertEquals("true", relaunch.getStringExtra(WKSchemeActivity.FROM_WK_SCHEME_ACTIVITY));
        assertTrue(scheme.isFinishing());
    }

    @Test
    public void videoManagerFailures() throws Exception {
        new KSAbility().jumpVideoManager("{\"select_count\":3}");
        assertEquals("WKTools.OnJumpVideoManagerResult(9, ksOpenId is empty, 9, ksOpenId is empty)",
                await("WKTools.OnJumpVideoManagerResult("));
        new KSAbility().jumpVideoManager("{\"ks_open_id\":\"ks-1\"}");
        assertEquals("WKTools.OnJumpVideoManagerResult(9999, No available scheme, 9999, Neither kwai:// nor ksnebula:// scheme is available)",
                await("WKTools.OnJumpVideoManagerResult("));

        installVideoManager();
        new KSAbility().jumpVideoManager("{\"ks_open_id\":\"ks-1\"}");
        String backLink = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("back_link");
        comeBack(backLink, "cancel");
        assertEquals("WKTools.OnJumpVideoManagerResult(2, cancel, 2, cancel)", await("WKTools.OnJumpVideoManagerResult("));
    }
}
