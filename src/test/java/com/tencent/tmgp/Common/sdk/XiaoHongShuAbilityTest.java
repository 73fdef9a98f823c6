package com.tencent.tmgp.Common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.tmgp.Common.Apps;
import com.tencent.tmgp.Common.Unity;
import com.unity3d.player.UnityPlayer;
import com.xingin.xhssharesdk.core.XhsShareSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Sharing notes to Xiaohongshu. */
@RunWith(RobolectricTestRunner.class)
public class XiaoHongShuAbilityTest {
    private static final String KEY = "xhs-key";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Apps.forgetFileProviderRoots();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void imageNoteGoesToXiaohongshuAndItsErrorToTheEngine() throws Exception {
        Apps.install("com.xingin.xhs", 8_000_000L, null);
        assertTrue(XiaoHongShuAbility.isAppInstalled(KEY));
        assertTrue(XiaoHongShuAbility.isSupportShareNote(KEY));
        File image = new File(activity.getCacheDir(), "shot.jpg");
        assertTrue(image.createNewFile());

        XiaoHongShuAbility.shareImageNote(KEY, "T", "C",
                new ArrayList<>(Arrays.asList("file://" + image.getPath(), "", "https://game.example/b.jpg")));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.xingin.xhs", sent.getPackage());
        assertEquals(Arrays.asList("content://com.tencent.tmgp.sgame.fileProvider/cache/shot.jpg", "https://game.example/b.jpg"),
                sent.getStringArrayListExtra("xhs_sdk.images"));

        activity.sendBroadcast(new Intent(XhsShareSdk.ACTION_RESULT)
                .putExtra(XhsShareSdk.KEY_SESSION_ID, sent.getStringExtra(XhsShareSdk.KEY_SESSION_ID))
                .putExtra(XhsShareSdk.KEY_ERROR_CODE, 5)
                .putExtra(XhsShareSdk.KEY_ERROR_MESSAGE, "busy"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BootObj/XHSSys.OnShareCallBack(5_busy)", Unity.last());
    }

    @Test
    public void oldAppCannotTakeANote() {
        Apps.install("com.xingin.xhs", 6_000_000L, null);
        assertFalse(XiaoHongShuAbility.isSupportShareNote(KEY));
        XiaoHongShuAbility.shareVideoNote(KEY, "T", "C", "https://game.example/v.mp4", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("BootObj/XHSSys.OnShareCallBack(" + XhsShareSdk.ERROR_VERSION_TOO_LOW
                + "_Xiaohongshu is too old to share notes)", Unity.last());
    }
}
