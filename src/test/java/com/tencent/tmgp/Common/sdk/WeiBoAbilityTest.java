package com.tencent.tmgp.Common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tmgp.Common.Unity;
import com.tencent.tmgp.sgame.SGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Weibo's share answers come through the game activity's results. */
@RunWith(RobolectricTestRunner.class)
public class WeiBoAbilityTest {
    @Test
    public void resultBeforeAnyShareIsNotWeibos() {
        WeiBoAbility.mWBAPI = null;
        SGameActivity activity = Robolectric.buildActivity(SGameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Intent picker = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(picker, 7);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertNull(Unity.last());
    }
}
