package com.tencent.tmgp.Common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.tencent.tmgp.Common.Apps;
import com.tencent.tmgp.Common.Unity;
import com.tencent.tmgp.wdsdk.douyin.common.DouYinEntryActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Sharing to Douyin: the checks, the requests the Douyin app gets, and its answers. */
@RunWith(RobolectricTestRunner.class)
public class DouYinAbilityTest {
    private static final String KEY = "aw-client-key";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Apps.forgetFileProviderRoots();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /** The Douyin app with the open API level it offers. */
    private static void installDouyin(int apiLevel) {
        Bundle meta = new Bundle();
        meta.putInt("BD_PLATFORM_SDK_VERSION", apiLevel);
        Apps.install(DouYinAbility.DOUYIN_PACKAGE_NAME, 1, meta);
    }

    /** The Douyin app answers by starting the entry activity the request names. */
    private static void answer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(entry, new Intent().putExtras(extras)).setup();
    }

    @Test
    public void checksFollowTheInstalledDouyinApp() {
        assertFalse(DouYinAbility.isAppInstalled(KEY));
        assertFalse(DouYinAbility.isSupportShareToPublish(KEY));
        assertFalse(DouYinAbility.isAppInstalled(""));
        installDouyin(3);
        assertTrue(DouYinAbility.isAppInstalled(KEY));
        assertTrue(DouYinAbility.isAppInstalledMainLite(KEY));
        assertTrue(DouYinAbility.isSupportShareToPublish(KEY));
        assertTrue(DouYinAbility.isSupportShareToContacts(KEY));
        assertFalse(DouYinAbility.isShareSupportFileProvider(KEY));
        assertFalse(DouYinAbility.isSupportMixShare(KEY));
    }

    @Test
    public void videoGoesToThePublishPageAndTheAnswerToTheEngine() {
        installDouyin(5);
        DouYinAbility.shareVideoToPublisher(KEY, "/sdcard/clip.mp4", new ArrayList<>(Arrays.asList("kog", "", "mvp")),
                "Win", "A title", "st1", "{\"a\":1}");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DouYinAbility.DOUYIN_PACKAGE_NAME, sent.getPackage());
        Bundle req = sent.getExtras();
        assertEquals(Arrays.asList("/sdcard/clip.mp4"), req.getStringArrayList("douyin_sdk.media_paths"));
        assertEquals(Arrays.asList("kog", "mvp"), req.getStringArrayList("douyin_sdk.hashtags"));
        assertEquals(Arrays.asList("kog@3", "mvp@3"), req.getStringArrayList("douyin_sdk.title_markers"));
        assertTrue(req.getBoolean("douyin_sdk.share_to_publish"));
        assertEquals("{\"a\":1}", req.getBundle("douyin_sdk.extras").getString("open_anchor_extra"));
        assertNull("the default entry answers", req.getString("douyin_sdk.caller_local_entry"));

        Share.Response resp = new Share.Response();
        resp.errorCode = -2;
        resp.errorMsg = "cancel";
        answer(com.tencent.tmgp.sgame.douyinapi.DouYinEntryActivity.class, resp);
        assertEquals("BootObj/DouyinAgent.OnShareCallBack(-2_cancel)", Unity.last());
    }

    @Test
    public void miniAppAnswerReachesItsHandler() {
        installDouyin(5);
        DouYinAbility.shareMiniAppToContacts(KEY, "mini1", "Come", "pages/index", "q=1", "img1");
        Bundle req = shadowOf(activity).getNextStartedActivity().getExtras();
        assertEquals("mini1", req.getString("douyin_sdk.micro_app.app_id"));
        assertEquals(DouYinEntryActivity.class.getName(), req.getString("douyin_sdk.caller_local_entry"));
        assertTrue(DouYinEntryActivity.mDouyinMessagesQueue.get(DouYinEntryActivity.DOUYIN_SHARE_CALLBACK) != null);

        ShadowLog.clear();
        answer(DouYinEntryActivity.class, new ShareToContact.Response());
        assertNull(DouYinEntryActivity.mDouyinMessagesQueue.get(DouYinEntryActivity.DOUYIN_SHARE_CALLBACK));
        assertTrue(ShadowLog.getLogsForTag(DouYinAbility.TAG).stream().anyMatch(l -> l.msg.contains("errorCode: 0")));
    }

    @Test
    public void editPageSharesNeedTheirApiLevel() {
        installDouyin(4);
        DouYinAbility.shareMixItemToEdit(KEY, new ArrayList<>(Arrays.asList("/a.jpg", "/b.mp4")), null, "s", "{}");
        assertNull("no mix share before level 5", shadowOf(activity).getNextStartedActivity());
        DouYinAbility.shareImagesToEdit(KEY, new ArrayList<>(Arrays.asList("", "/a.jpg")), null, "s", "{}");
        Bundle req = shadowOf(activity).getNextStartedActivity().getExtras();
        assertEquals(Arrays.asList("/a.jpg"), req.getStringArrayList("douyin_sdk.media_paths"));
        assertFalse(req.getBoolean("douyin_sdk.share_to_publish"));
    }

    @Test
    public void fileProviderPathIsReadableByDouyin() throws Exception {
        File video = new File(activity.getExternalFilesDir(null), "clip.mp4");
        assertTrue(video.createNewFile());
        assertEquals("content://com.tencent.tmgp.sgame.fileProvider/external_files/clip.mp4",
                DouYinAbility.getFileProviderPath(video.getPath()));
        assertEquals("", DouYinAbility.getFileProviderPath(video.getPath() + ".none"));
    }
}
