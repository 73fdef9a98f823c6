package com.tencent.tmgp.Common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.openapi.KwaiHandlerActivity;
import com.tencent.tmgp.Common.Apps;
import com.tencent.tmgp.Common.Unity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Sharing to Kuaishou: the requests the Kuaishou app gets and its answers. */
@RunWith(RobolectricTestRunner.class)
public class KuaiShouAbilityTest {
    private static final String KEY = "ks-app-key";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private Bundle sent() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getExtras();
    }

    @Test
    public void webCardGoesToKuaishouAndTheAnswerToTheEngine() {
        assertFalse(KuaiShouAbility.isAppInstalled());
        KuaiShouAbility.shareMessage(KEY, "https://game.example/p", "T", "D");
        assertNull("nothing to send to", sent());

        Apps.install(KuaiShouAbility.KUAISHOU_LITE_PACKAGE_NAME, 1, null);
        assertTrue(KuaiShouAbility.isAppInstalled());
        KuaiShouAbility.shareMessage(KEY, "https://game.example/p", "T", "D");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KuaiShouAbility.KUAISHOU_LITE_PACKAGE_NAME, intent.getPackage());
        Bundle req = intent.getExtras();
        assertEquals("https://game.example/p", req.getString("kwai_sdk.webpage_url"));
        assertTrue("app icon as the card's thumbnail", req.getByteArray("kwai_sdk.thumb").length > 0);
        assertEquals(KwaiHandlerActivity.class.getName(), req.getString("kwai_sdk.caller_entry"));

        BaseResp resp = new BaseResp();
        resp.errorCode = 1;
        resp.errorMsg = "ok";
        resp.sessionId = req.getString("kwai_sdk.session_id");
        resp.transaction = req.getString("kwai_sdk.transaction");
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(KwaiHandlerActivity.class, new Intent().putExtras(extras)).setup();
        assertEquals("BootObj/KuaiShouSys.OnShareCallBack(1_ok)", Unity.last());
    }

    @Test
    public void oneItemIsPublishedSeveralAreClipped() {
        Apps.install(KuaiShouAbility.KUAISHOU_PACKAGE_NAME, 1, null);
        KuaiShouAbility.publishVideo(KEY, new ArrayList<>(Arrays.asList("/v.mp4")), "/c.jpg", new ArrayList<>(Arrays.asList("a", "b")));
        Bundle single = sent();
        assertEquals("single_video_publish", single.getString("kwai_sdk.command"));
        assertEquals("/c.jpg", single.getString("kwai_sdk.cover"));
        assertEquals("#a#b", single.getString("kwai_sdk.tag"));

        KuaiShouAbility.publishPicture(KEY, new ArrayList<>(Arrays.asList("/a.jpg", "", "/b.jpg")), new ArrayList<>());
        Bundle clip = sent();
        assertEquals("multi_media_clip", clip.getString("kwai_sdk.command"));
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg"), clip.getStringArrayList("kwai_sdk.media_assets"));
    }
}
