package com.tencent.pixui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Video URLs for PixUI: the licence check stands before every request. */
@RunWith(RobolectricTestRunner.class)
public class TVKitTest {
    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static JSONObject lastJson() throws Exception {
        List<String> events = PixUI.events();
        String last = events.get(events.size() - 1);
        return new JSONObject(last.substring(last.indexOf('{')));
    }

    @Test
    public void unlicensedKeyGetsNoUrl() throws Exception {
        assertEquals(-1, TVKit.pixuitvkit_init("auth-key"));
        TVKit.create_pixuitvkit_instance("app", 1, "v1", "qimei-1", "secret");
        TVKit.pixuitvkit_geturl("vid1", "hd", 1, 0, "", true);
        assertTrue(PixUI.events().contains("TVKit.nativePostEvent vid1 pxa_verify_auth failed"));
        JSONObject json = lastJson();
        assertEquals("-5", json.getString("result"));
        assertEquals("", json.getString("url"));

        int id = TVKit.create_pixuitvkit_instance_v2("app", 1, "v1", "qimei-1", "secret");
        assertTrue(TVKit.pixuitvkit_set_delegate_v2_new(77L, id));
        assertFalse(TVKit.pixuitvkit_geturl_v2("vid2", "hd", 1, 0, "", true, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PixUI.events().get(PixUI.events().size() - 1).startsWith("TVKit.nativePostEventV2New 77 "));
        assertEquals("-3", lastJson().getString("result"));
        assertTrue(TVKit.destroy_pixuitvkit_instance_v2(id));
        assertFalse(TVKit.pixuitvkit_set_delegate_v2(1L, id));
    }

    @Test
    public void withoutQimeiThePlayerIsNotSetUp() throws Exception {
        TVKit.create_pixuitvkit_instance("app", 1, "v1", "", "secret");
        TVKit.pixuitvkit_geturl("vid1", "hd", 1, 0, "", true);
        assertEquals("-4", lastJson().getString("result"));
        assertEquals("", TVKit.pixuitvkit_getsecretkey());
    }

    @Test
    public void twoOverlappingRequestsEachKeepTheirVid() throws Exception {
        TVKit kit = new TVKit(UnityPlayer.currentActivity, "app", 1, "v1", "qimei-1", "secret");
        java.lang.reflect.Field field = TVKit.class.getDeclaredField("mLooper");
        field.setAccessible(true);
        Looper looper = (Looper) field.get(kit);
        shadowOf(looper).pause();
        kit.DoGetVInfo("vidA", "hd", 1, 0, "", true);
        kit.DoGetVInfo("vidB", "hd", 1, 0, "", true);
        shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PixUI.events().contains("TVKit.nativePostEvent vidA onGetVodInfoFailed no video info server for vidA"));
        assertTrue(PixUI.events().contains("TVKit.nativePostEvent vidB onGetVodInfoFailed no video info server for vidB"));
    }
}
