package com.tencent.sgame.finderadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.finderbindsdknativelib.ShadowNativeLib;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXChannelBind;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendTdiAuth;
import com.tencent.tmgp.Common.Apps;
import com.tencent.tmgp.Common.Unity;
import com.tencent.tmgp.sgame.SGameActivity;
import com.tencent.tmgp.sgame.wxapi.WXEntryActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/** WeChat Channels binding: set-up, sign-in and binding through WeChat, and the library's calls. */
@RunWith(RobolectricTestRunner.class)
public class FinderWrapperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Apps.install("com.tencent.mm", 1, null);
        FinderWrapper.InitSdk("wx-app", "finder-app", "finder.example", 0, "{}");
        assertEquals(0, answer(1).optInt("code", -1));
    }

    @After
    public void tearDown() {
        FinderWrapper.DestorySdk();
    }

    /** Waits for the engine's answer to a method id (the library answers on its own thread). */
    private static JSONObject answer(int methodId) {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String last = Unity.last();
            if (last != null && last.startsWith("BootObj/FinderSys.OnResp(")) {
                try {
                    JSONObject json = new JSONObject(last.substring("BootObj/FinderSys.OnResp(".length(), last.length() - 1));
                    if (json.getInt("methodId") == methodId) {
                        ShadowLog.clear();
                        return json;
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no answer for method " + methodId + ", last " + Unity.last());
    }

    /** What the app asked WeChat for. */
    private Bundle sentToWeChat() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        return intent.getExtras();
    }

    /** WeChat answers by starting the app's WeChat entry. */
    private ActivityController<WXEntryActivity> weChatAnswers(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();
    }

    private void signIn(String wxOpenId) {
        FinderWrapper.Auth();
        Bundle req = sentToWeChat();
        assertEquals("_finder_sdk_ilink_auth_", req.getString("_wxapi_auth_state"));
        SendTdiAuth.Resp resp = new SendTdiAuth.Resp();
        resp.state = "_finder_sdk_ilink_auth_";
        resp.tdiAuthBuffer = ("{\"openid\":\"" + wxOpenId + "\"}").getBytes(StandardCharsets.UTF_8);
        ActivityController<WXEntryActivity> entry = weChatAnswers(resp);
        assertTrue(entry.get().isFinishing());
        Intent back = shadowOf(entry.get()).getNextStartedActivity();
        assertEquals("the game comes back", SGameActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void signInAndBindThroughWeChat() throws Exception {
        signIn("wx-open-1");
        JSONObject auth = answer(3);
        assertEquals(0, auth.getInt("code"));
        assertEquals("wx-open-1", new JSONObject(auth.getString("data")).getString("openid"));

        FinderWrapper.Bind();
        assertEquals("wx-open-1", sentToWeChat().getString("_wxapi_basereq_openid"));
        WXChannelBind.Resp bound = new WXChannelBind.Resp();
        bound.extMsg = "{\"WXOpenid\":\"wx-open-1\"}";
        weChatAnswers(bound);
        JSONObject bind = answer(5);
        assertEquals(0, bind.getInt("code"));
        assertEquals("bindSucc", bind.getString("message"));

        FinderWrapper.Bind();
        sentToWeChat();
        bound.extMsg = "{\"WXOpenid\":\"wx-open-2\"}";
        weChatAnswers(bound);
        assertEquals(10018, answer(5).getInt("code"));
    }

    @Test
    public void cancelledSignInIsReported() throws Exception {
        FinderWrapper.Auth();
        sentToWeChat();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = "_finder_sdk_ilink_auth_";
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(resp);
        JSONObject auth = answer(3);
        assertEquals(10016, auth.getInt("code"));
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, auth.getInt("cgi_code"));
    }

    @Test
    public void cancelledBindIsReported() throws Exception {
        signIn("wx-open-1");
        answer(3);
        FinderWrapper.Bind();
        sentToWeChat();
        WXChannelBind.Resp cancelled = new WXChannelBind.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(cancelled);
        JSONObject bind = answer(5);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, bind.getInt("code"));
        assertEquals("bindFail", bind.getString("message"));
    }

    @Test
    public void libraryCallsNeedTheSignIn() throws Exception {
        FinderWrapper.FetchFeed("feed-1");
        assertEquals(10002, answer(8).getInt("code"));

        signIn("wx-open-1");
        answer(3);
        ShadowNativeLib.Backend.addFeed("feed-1", new JSONObject().put("title", "Pentakill"));
        ShadowNativeLib.Backend.bind("wx-open-1");
        FinderWrapper.FetchFeed("feed-1");
        assertEquals("Pentakill", new JSONObject(answer(8).getString("data")).getString("title"));
        FinderWrapper.CheckBindStatue();
        assertTrue(new JSONObject(answer(7).getString("data")).getBoolean("isBind"));
        FinderWrapper.UnBind();
        assertEquals(0, answer(12).getInt("code"));
        FinderWrapper.UnBind();
        assertEquals(10010, answer(12).getInt("code"));

        FinderWrapper.FetchContactPreview("", 3, 1);
        assertEquals(-1, answer(10).getInt("code"));
        FinderWrapper.ReportEvent("{\"click\":1}");
        assertEquals("{\"click\":1}", ShadowNativeLib.Backend.reports.get(0));
    }
}
