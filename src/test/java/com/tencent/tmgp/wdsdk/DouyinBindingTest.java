package com.tencent.tmgp.wdsdk;

import static com.tencent.tmgp.wdsdk.NativeResults.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.aweme.openprofile.impl.DouYinProfileApiImpl;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenProfileModel;
import com.bytedance.sdk.open.aweme.openprofile.openmodel.OpenVideoInfo;
import com.bytedance.sdk.open.douyin.impl.DouYinOpenApiImpl;
import com.tencent.tmgp.Common.Apps;
import com.tencent.tmgp.bindserver.BindServer;
import com.tencent.tmgp.wdsdk.core.WDPlatform;
import com.tencent.tmgp.wdsdk.douyin.DouyinAbility;
import com.tencent.tmgp.wdsdk.douyin.DouyinAuth;
import com.tencent.tmgp.wdsdk.douyin.DouyinProfile;
import com.tencent.tmgp.wdsdk.douyin.common.DouYinEntryActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Douyin account binding as the game's native library drives it, against the bind server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DouyinBindingTest {
    private static final String KEY = "aw-client-key";
    private static final String PDR = "pdr-1";
    private static final String SAAS = "saas-1";
    private static final String SECRET = "s3cret";
    private static final String OPENID = "game-open-1";
    private static final String TOKEN = "login-token";
    private static final String TYPE = "qq";
    private static final String ROLE = "role-1";

    private Activity activity;
    private BindServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new BindServer(BindServer.DOUYIN, PDR, SAAS, SECRET).start();
        NativeResults.metaData().putString("WDSDK.Server", server.url());
        assertTrue(WDPlatform.initConfig(KEY, PDR, SAAS, SECRET));
        assertTrue(WDPlatform.init(activity));
        installDouyin(5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void installDouyin(int apiLevel) {
        Bundle meta = new Bundle();
        meta.putInt(DouYinOpenApiImpl.META_API_LEVEL, apiLevel);
        Apps.install("com.ss.android.ugc.aweme", 1, meta);
    }

    /** What the Douyin app was sent. */
    private Intent sent() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The Douyin app answers through the entry the request named. */
    private static void answer(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent().putExtras(extras)).setup();
    }

    /** The user signs in to Douyin as this account and agrees. */
    private void authorizeAs(String dyOpenId) {
        assertEquals(DouYinOpenApiImpl.ACTION_AUTHORIZE, sent().getAction());
        Authorization.Response resp = new Authorization.Response();
        resp.authCode = server.issueCode(dyOpenId);
        resp.grantedPermissions = "user_info";
        answer(resp);
    }

    /** The role holds an access ticket of this Douyin account, bound in this scene. */
    private String ticketFor(String scene, String dyOpenId) throws Exception {
        new DouyinAuth().commonAuth(scene, OPENID, TOKEN, TYPE, ROLE, "user_info", "{}");
        authorizeAs(dyOpenId);
        await("WDTools.OnCommonAuthResult(0,");
        new DouyinAuth().getAccessTicket(scene, OPENID, TOKEN, TYPE, ROLE, "p1", "u1", dyOpenId, true, "{}");
        String result = await("WDTools.OnGetAccessTicketResult(");
        String prefix = "WDTools.OnGetAccessTicketResult(0, updateAccessTicket success, 0, updateAccessTicket success, ";
        assertTrue(result, result.startsWith(prefix));
        return result.substring(prefix.length(), result.length() - 1);
    }

    @Test
    public void initReadsTheServerFromTheManifest() {
        assertFalse(WDPlatform.initConfig(KEY, PDR, SAAS, ""));
        assertFalse(WDPlatform.init(null));
        assertEquals(activity, WDPlatform.getActivityCur());
        assertEquals(server.url(), WDPlatform.getServerHost());
        assertEquals(SECRET, WDPlatform.getSecret());
    }

    @Test
    public void bindsQueriesAndUnbindsADouyinAccount() throws Exception {
        new DouyinAuth().bind(OPENID, TOKEN, TYPE, ROLE, "user_info,video.list",
                "{\"open_extra\":\"e1\",\"livelink\":{\"room\":\"r1\"}}");
        Intent request = shadowOf(activity).peekNextStartedActivity();
        assertEquals("user_info,video.list", request.getStringExtra("douyin_sdk.scope"));
        assertEquals(DouYinEntryActivity.class.getName(), request.getStringExtra("douyin_sdk.caller_local_entry"));
        assertEquals("e1", request.getBundleExtra("douyin_sdk.extras").getString("open_extra"));
        authorizeAs("dy-1");
        assertEquals("WDTools.OnBindResult(0, Success, 0, success, {\"dyOpenid\":\"dy-1\"})", await("WDTools.OnBindResult("));
        JSONObject body = server.requests.get(0);
        assertEquals("r1", body.getJSONObject("livelink").getString("room"));
        assertEquals(TOKEN, body.getJSONObject("userinfo").getString("accesstoken"));

        new DouyinAuth().queryBind(OPENID, TOKEN, TYPE, ROLE, OPENID, ROLE, "{}");
        assertEquals("WDTools.OnQueryBindResult(0, Success, 0, success, {\"isBind\":true,\"dyOpenid\":\"dy-1\"})",
                await("WDTools.OnQueryBindResult("));
        new DouyinAuth().unbind(OPENID, TOKEN, TYPE, ROLE, "{}");
        assertEquals("WDTools.OnUnbindResult(0, Success, 0, success, {\"dyOpenid\":\"dy-1\"})", await("WDTools.OnUnbindResult("));
        new DouyinAuth().queryBind(OPENID, TOKEN, TYPE, ROLE, OPENID, ROLE, "{}");
        assertEquals("WDTools.OnQueryBindResult(0, Success, 0, success, {\"isBind\":false})", await("WDTools.OnQueryBindResult("));
    }

    @Test
    public void signInFailuresReachTheEngine() throws Exception {
        new DouyinAuth().bind("", TOKEN, TYPE, ROLE, "user_info", "{}");
        assertEquals("WDTools.OnBindResult(9, Invalid User Info, 9, Invalid User Info, )", await("WDTools.OnBindResult("));
        assertNull("nothing asked of Douyin", sent());

        new DouyinAuth().bind(OPENID, TOKEN, TYPE, ROLE, "user_info", "{}");
        sent();
        Authorization.Response refused = new Authorization.Response();
        refused.errorCode = -2;
        refused.errorMsg = "refused";
        answer(refused);
        assertEquals("WDTools.OnBindResult(9999, third error, -2, refused, )", await("WDTools.OnBindResult("));

        new DouyinAuth().bind(OPENID, TOKEN, TYPE, ROLE, "user_info", "{}");
        sent();
        Authorization.Response forged = new Authorization.Response();
        forged.authCode = "forged";
        answer(forged);
        assertEquals("WDTools.OnBindResult(5, server error, 1003, invalid code, )", await("WDTools.OnBindResult("));
    }

    @Test
    public void serverErrorsReachTheEngine() throws Exception {
        new DouyinAuth().unbind(OPENID, TOKEN, TYPE, ROLE, "{}");
        assertEquals("WDTools.OnUnbindResult(5, server error, 1004, not bound, )", await("WDTools.OnUnbindResult("));

        assertTrue(WDPlatform.initConfig(KEY, "pdr-other", SAAS, SECRET));
        new DouyinAuth().queryBind(OPENID, TOKEN, TYPE, ROLE, OPENID, ROLE, "{}");
        assertEquals("WDTools.OnQueryBindResult(5, server error, 1001, unknown app, )", await("WDTools.OnQueryBindResult("));

        assertTrue(WDPlatform.initConfig(KEY, PDR, SAAS, "not-the-secret"));
        new DouyinAuth().commonUnbind("live", OPENID, TOKEN, TYPE, ROLE, "p1", "u1", "{}");
        assertEquals("WDTools.OnCommonUnbindResult(4, network error, 4, network error, )", await("WDTools.OnCommonUnbindResult("));
    }

    @Test
    public void sceneAuthIsKeptPerScene() throws Exception {
        new DouyinAuth().commonAuth("live", OPENID, TOKEN, TYPE, ROLE, "user_info", "{\"commoninfo\":{\"k\":\"v\"}}");
        authorizeAs("dy-5");
        assertEquals("WDTools.OnCommonAuthResult(0, Success, 0, success, {\"dyOpenid\":\"dy-5\"})", await("WDTools.OnCommonAuthResult("));
        assertEquals("v", server.requests.get(0).getJSONObject("commoninfo").getString("k"));

        new DouyinAuth().commonQueryBind("live", OPENID, TOKEN, TYPE, ROLE, OPENID, ROLE, "p1", "u1", "{}");
        assertEquals("WDTools.OnCommonQueryBindResult(0, Success, 0, success, {\"isBind\":true,\"dyOpenid\":\"dy-5\"})",
                await("WDTools.OnCommonQueryBindResult("));
        new DouyinAuth().commonQueryBind("shop", OPENID, TOKEN, TYPE, ROLE, OPENID, ROLE, "p1", "u1", "{}");
        assertEquals("WDTools.OnCommonQueryBindResult(0, Success, 0, success, {\"isBind\":false})",
                await("WDTools.OnCommonQueryBindResult("));
        new DouyinAuth().commonUnbind("live", OPENID, TOKEN, TYPE, ROLE, "p1", "u1", "{}");
        assertEquals("WDTools.OnCommonUnbindResult(0, Success, 0, success, {\"dyOpenid\":\"dy-5\"})",
                await("WDTools.OnCommonUnbindResult("));
    }

    @Test
    public void accessTicketComesThroughTheHostTicketService() throws Exception {
        String ticket = ticketFor("ticket", "dy-6");
        assertTrue(ticket, new JSONObject(ticket).getString("accessTicket").length() > 0);
        JSONObject codeRequest = server.requests.get(server.requests.size() - 1);
        assertEquals("GetAccessCode", codeRequest.getString("_fn"));
        assertEquals("ticket", codeRequest.getString("scene"));
        assertEquals("p1", codeRequest.getString("partition"));

        new DouyinAuth().getAccessTicket("ticket", OPENID, TOKEN, TYPE, ROLE, "p1", "u1", "dy-6", false, "{}");
        assertEquals("WDTools.OnGetAccessTicketResult(0, getAccessTicket success, 0, getAccessTicket success, " + ticket + ")",
                await("WDTools.OnGetAccessTicketResult("));
    }

    @Test
    public void accessTicketFailures() throws Exception {
        new DouyinAuth().getAccessTicket("ticket", OPENID, TOKEN, TYPE, ROLE, "p1", "u1", "dy-never", false, "{}");
        assertEquals("WDTools.OnGetAccessTicketResult(-1, accessTicketData is null, -1, accessTicketData is null, )",
                await("WDTools.OnGetAccessTicketResult("));
        new DouyinAuth().getAccessTicket("unbound", OPENID, TOKEN, TYPE, ROLE, "p1", "u1", "dy-7", true, "{}");
        assertEquals("WDTools.OnGetAccessTicketResult(9999, updateAccessTicket failed, 10004, error, )",
                await("WDTools.OnGetAccessTicketResult("));
        new DouyinAuth().getAccessTicket("unbound", OPENID, "", TYPE, ROLE, "p1", "u1", "dy-7", true, "{}");
        assertEquals("WDTools.OnGetAccessTicketResult(9, Invalid User Info, 9, Invalid User Info, )",
                await("WDTools.OnGetAccessTicketResult("));
    }

    @Test
    public void jumpsIntoDouyinPages() throws Exception {
        new DouyinAbility().jumpToDouyinProfile(OPENID, TOKEN, TYPE, ROLE, "dy-8", false, 6, "{}");
        Intent profile = sent();
        assertEquals(DouYinOpenApiImpl.ACTION_COMMON, profile.getAction());
        assertEquals(1, profile.getIntExtra("douyin_sdk.common_type", 0));
        assertEquals("{\"target_open_id\":\"dy-8\"}", profile.getStringExtra("douyin_sdk.common_data"));
        Bundle extras = profile.getBundleExtra("douyin_sdk.extras");
        assertEquals("others_profile_card_viewmore", extras.getString("launch_method"));
        assertEquals(6, extras.getInt("custom_max_video_count"));
        answer(new CommonAbility.Response());
        assertEquals("WDTools.OnJumpToDouyinProfileResult(0, succss, 0, success)", await("WDTools.OnJumpToDouyinProfileResult("));

        installDouyin(4);
        new DouyinAbility().jumpToDouyinVideoManager(OPENID, TOKEN, TYPE, ROLE, "dy-8", true, 3, "{}");
        assertEquals("WDTools.OnJumpToDouyinVideoManagerResult(7, Not SUPPORT, 7, Not SUPPORT)",
                await("WDTools.OnJumpToDouyinVideoManagerResult("));
        assertNull(sent());

        installDouyin(5);
        new DouyinAbility().jumpToDouyinVideoManager(OPENID, TOKEN, TYPE, ROLE, "dy-8", true, 3, "{}");
        Intent manager = sent();
        assertEquals(3, manager.getIntExtra("douyin_sdk.common_type", 0));
        assertEquals("{\"from_open_id\":\"dy-8\"}", manager.getStringExtra("douyin_sdk.common_data"));
        assertEquals("personal_profile_card", manager.getBundleExtra("douyin_sdk.extras").getString("launch_method"));
        CommonAbility.Response closed = new CommonAbility.Response();
        closed.errorCode = -1;
        closed.errorMsg = "closed";
        answer(closed);
        assertEquals("WDTools.OnJumpToDouyinVideoManagerResult(9999, third error, -1, closed)",
                await("WDTools.OnJumpToDouyinVideoManagerResult("));
    }

    @Test
    public void aJumpThatComesBackWithoutAnAnswerStillReachesTheEngine() throws Exception {
        new DouyinAbility().jumpToDouyinProfile(OPENID, TOKEN, TYPE, ROLE, "dy-8", true, 6, "{}");
        sent();
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()).setup();
        assertEquals("WDTools.OnJumpToDouyinProfileResult(9999, third error, 9999, third error)",
                await("WDTools.OnJumpToDouyinProfileResult("));
        assertNull(DouYinEntryActivity.mDouyinMessagesQueue.get(DouYinEntryActivity.DOUYIN_ABILITY_CALLBACK));
    }

    private static OpenVideoInfo video(String id) {
        OpenVideoInfo video = new OpenVideoInfo();
        video.videoId = id;
        video.title = "title " + id;
        video.videoUrlList = Arrays.asList("https://v.example/" + id + ".mp4");
        return video;
    }

    /** The JSON that a result of this prefix carries. */
    private static JSONObject data(String prefix) throws Exception {
        String result = await(prefix);
        assertTrue(result, result.startsWith(prefix));
        return new JSONObject(result.substring(prefix.length(), result.length() - 1));
    }

    @Test
    public void profileCardShowsTheDouyinUsersVideos() throws Exception {
        OpenProfileModel stored = new OpenProfileModel();
        stored.baseInfo.nickName = "Ann";
        stored.baseInfo.fanCount = 12;
        stored.openVideoInfos.addAll(Arrays.asList(video("v1"), video("v2"), video("v3")));
        DouYinProfileApiImpl.putProfile("dy-9", stored);
        ticketFor("card", "dy-9");
        DouyinProfile profile = new DouyinProfile();

        profile.fetchDouyinCardModel(OPENID, TOKEN, TYPE, ROLE, "dy-9", "dy-9", 2, "{}");
        JSONObject card = data("WDTools.OnFetchCardModelResult(0, success, 0, success, ");
        assertEquals("Ann", card.getJSONObject("baseInfo").getString("nickName"));
        assertEquals(12, card.getJSONObject("baseInfo").getInt("fanCount"));
        assertEquals(2, card.getJSONArray("openVideoInfos").length());

        profile.getVideoUrlList(OPENID, TOKEN, TYPE, ROLE, "dy-9", "dy-9", "v3,v1", 5, "{}");
        JSONArray videos = data("WDTools.OnGetVideoUrlListResult(0, success, 0, success, ").getJSONArray("openVideoInfos");
        assertEquals("v3", videos.getJSONObject(0).getString("videoId"));
        assertEquals("https://v.example/v1.mp4", videos.getJSONObject(1).getJSONArray("videoUrlList").getString(0));

        profile.switchCardShowMode(OPENID, TOKEN, TYPE, ROLE, "dy-9", "dy-9", "video", "{}");
        assertEquals("WDTools.OnSwitchCardShowModeResult(0, success, 0, success, )", await("WDTools.OnSwitchCardShowModeResult("));
        profile.updateCoverVideo(OPENID, TOKEN, TYPE, ROLE, "dy-9", "dy-9", "v2", "{}");
        assertEquals("WDTools.OnUpdateCoverVideoResult(0, success, 0, success, )", await("WDTools.OnUpdateCoverVideoResult("));
        profile.fetchDouyinCardModel(OPENID, TOKEN, TYPE, ROLE, "dy-9", "dy-9", 5, "{}");
        JSONObject info = data("WDTools.OnFetchCardModelResult(0, success, 0, success, ").getJSONObject("baseInfo");
        assertEquals("video", info.getString("showType"));
        assertEquals("v2", info.getString("authCardVideo"));
        assertTrue(info.getBoolean("hasSetCustomVideo"));
    }

    @Test
    public void profileCardNeedsTheHostsTicketAndVideoIds() throws Exception {
        DouyinProfile profile = new DouyinProfile();
        profile.fetchDouyinCardModel(OPENID, TOKEN, TYPE, ROLE, "dy-nobody", "dy-nobody", 2, "{}");
        assertEquals("WDTools.OnFetchCardModelResult(9999, third error, " + DouYinProfileApiImpl.ERROR_NO_TICKET
                + ", no access ticket for dy-nobody, )", await("WDTools.OnFetchCardModelResult("));
        profile.getVideoUrlList(OPENID, TOKEN, TYPE, ROLE, "dy-nobody", "dy-nobody", "", 5, "{}");
        assertEquals("WDTools.OnGetVideoUrlListResult(9, Invalid params for videoIds, 9, Invalid params for videoIds, )",
                await("WDTools.OnGetVideoUrlListResult("));
        profile.updateCoverVideo(OPENID, TOKEN, "", ROLE, "dy-nobody", "dy-nobody", "v1", "{}");
        assertEquals("WDTools.OnUpdateCoverVideoResult(9, Invalid User Info, 9, Invalid User Info, )",
                await("WDTools.OnUpdateCoverVideoResult("));
    }
}
