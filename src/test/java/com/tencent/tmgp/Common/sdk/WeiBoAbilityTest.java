package com.tencent.tmgp.Common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.ShareTransActivity;
import com.tencent.tmgp.Common.Apps;
import com.tencent.tmgp.Common.PathUtil;
import com.tencent.tmgp.Common.Unity;
import com.tencent.tmgp.sgame.SGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Weibo shares: the request goes to the Weibo app, its answer comes through the game activity's results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiBoAbilityTest {
    private static final String WEIBO = "com.sina.weibo";
    private SGameActivity activity;

    @Before
    public void setUp() throws Exception {
        Apps.forgetFileProviderRoots();
        activity = Robolectric.buildActivity(SGameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // the SDK's API object lets one share through in five seconds: each start of the game has its own
        WeiBoAbility.mWBAPI = WBAPIFactory.createWBAPI(activity);

        // the Weibo app stand-in: its SDK identity service and its composer
        PackageManager pm = activity.getPackageManager();
        ComponentName identity = new ComponentName(WEIBO, WEIBO + ".StandInIdentity");
        shadowOf(pm).addServiceIfNotPresent(identity);
        shadowOf(pm).addIntentFilterForService(identity, filter("com.sina.weibo.action.sdkidentity"));
        ComponentName composer = new ComponentName(WEIBO, WEIBO + ".StandInComposer");
        shadowOf(pm).addActivityIfNotPresent(composer);
        shadowOf(pm).addIntentFilterForActivity(composer, filter("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY"));
    }

    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** Runs the main looper until the condition holds; the SDK works on threads of its own too. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String image(String name) throws Exception {
        File file = new File(activity.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The SDK's share screen that the engine's share call opened, once the SDK has started (once a process). */
    private ShareTransActivity shareScreen(ShadowActivity.IntentForResult opened) throws InterruptedException {
        assertEquals(ShareTransActivity.class.getName(), opened.intent.getComponent().getClassName());
        await(() -> ShadowLog.getLogsForTag(WeiBoAbility.TAG).stream()
                .anyMatch(item -> item.msg.equals("WeiBoApi onInitSuccess") || item.msg.equals("WeiBoApi already init")));
        return Robolectric.buildActivity(ShareTransActivity.class, opened.intent).setup().get();
    }

    @Test
    public void textWithTwoImagesReachesWeiboAndItsAnswerTheEngine() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add(PathUtil.GetSharePathWithProvider(activity, image("a.png")));
        images.add(PathUtil.GetSharePathWithProvider(activity, image("b.png")));
        WeiBoAbility.shareImage("appKey1", images, "Season opens", null, null);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        ShareTransActivity share = shareScreen(opened);

        await(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(WEIBO, activity.getPackageManager().resolveActivity(request, 0).activityInfo.packageName);
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.readFromBundle(request.getExtras());
        assertEquals("Season opens", message.textObject.text);
        assertEquals(List.of(Uri.parse(images.get(0)), Uri.parse(images.get(1))), message.multiImageObject.getImageList());
        assertEquals("appKey1", request.getStringExtra("_weibo_appKey"));

        // Weibo answers to the share screen, which hands the answer on to the game
        Intent answer = new Intent().putExtra("share_back_flag", request.getStringExtra("share_back_flag"))
                .putExtra("_weibo_resp_errcode", 2).putExtra("_weibo_resp_errstr", "no account signed in");
        shadowOf(share).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(share.isFinishing());
        shadowOf(activity).receiveResult(opened.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals("BootObj/WeiBoSys.OnShareCallBack(2_no account signed in)", Unity.last());
    }

    @Test
    public void imageGivenAsAPlainPathReachesTheEngineAsTheSdksError() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add(image("c.png"));
        WeiBoAbility.shareImage("appKey1", images, null, null, null);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        ShareTransActivity share = shareScreen(opened);

        await(share::isFinishing);
        assertNull(shadowOf(share).getNextStartedActivityForResult());
        shadowOf(activity).receiveResult(opened.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals("BootObj/WeiBoSys.OnShareCallBack(2_get image path is null)", Unity.last());
    }

    @Test
    public void resultBeforeAnyShareIsNotWeibos() {
        WeiBoAbility.mWBAPI = null;
        Intent picker = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(picker, 7);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertNull(Unity.last());
    }
}
