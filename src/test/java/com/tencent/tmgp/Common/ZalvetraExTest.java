package com.tencent.tmgp.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.tmgp.sgame.SGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.stream.Collectors;

/** The game activity's start: licence, permissions, splash video, engine. */
@RunWith(RobolectricTestRunner.class)
public class ZalvetraExTest {
    private ActivityController<SGameActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(SGameActivity.class).setup();
    }

    @After
    public void tearDown() {
        ZalvetraEx.m_bUnityIsReady = false;
    }

    private SGameActivity activity() {
        return controller.get();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean engineStarted() {
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(item -> item.msg.equals("engine started"));
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static Object engineView(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The device's media player, as the splash video's view reports it. */
    private static ShadowVideoView player(Dialog video) {
        return shadowOf((VideoView) video.findViewById(WebViewResID.videoView));
    }

    /** Accepts the licence and closes the permissions screen; returns the splash video's dialog. */
    private Dialog acceptToVideo() {
        click(ShadowDialog.getLatestDialog(), WebViewResID.LicenseDialogYesBtn);
        click(ShadowDialog.getLatestDialog(), WebViewResID.permissionsDialogbutton);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void licenceRefusedEndsWithoutTheEngine() {
        Dialog licence = ShadowDialog.getLatestDialog();
        assertTrue(licence.isShowing());
        click(licence, WebViewResID.LicenseDialogNoBtn);
        assertTrue(activity().isFinishing());
        assertFalse(engineStarted());
        assertFalse(activity().HasShowLicenseDialog());
        assertFalse(logs("ApolloPlayerActivityEx").contains("Apollo Initialize"));
    }

    @Test
    public void licenceAcceptedStartsApolloBeforeTheEngineAndHandsItTheLifecycle() {
        acceptToVideo();
        assertTrue(logs("ApolloPlayerActivityEx").contains("Apollo Initialize"));
        assertFalse(engineStarted());
        ShadowLog.clear();
        controller.pause().resume();
        for (String tag : new String[] {"TDataMaster", "GCloudAppLifecycle", "Apollo"}) {
            assertEquals(tag, List.of("onPause", "onResume"), logs(tag));
        }
    }

    @Test
    public void licenceAcceptedShowsThePermissions() {
        click(ShadowDialog.getLatestDialog(), WebViewResID.LicenseDialogYesBtn);
        assertTrue(activity().HasShowLicenseDialog());
        Dialog permissions = ShadowDialog.getLatestDialog();
        ViewGroup rows = permissions.findViewById(WebViewResID.items);
        assertEquals(5, rows.getChildCount());
        TextView camera = rows.getChildAt(4).findViewById(WebViewResID.name);
        assertEquals(activity().getString(WebViewResID.Permmsion_Camera_Name), camera.getText().toString());
        assertFalse(engineStarted());
    }

    @Test
    public void splashVideoStartsTheEngineAndClosesOnceItIsReady() throws Exception {
        Dialog video = acceptToVideo();
        assertTrue(ZalvetraEx.m_bPlayClientVideo);
        String uri = "android.resource://" + activity().getPackageName() + "/" + WebViewResID.videosplash;
        assertEquals(uri, player(video).getVideoURIString());
        assertFalse(engineStarted());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepare();
        player(video).getOnPreparedListener().onPrepared(mediaPlayer);
        assertTrue(engineStarted());
        assertTrue(engineView(activity()) instanceof UnityPlayer);

        player(video).getOnCompletionListener().onCompletion(mediaPlayer);
        assertTrue(PermissionsDialog.m_bVideoPlayEnd);
        assertNotNull("open until the engine is ready", PermissionsDialog.m_VideoDlg);

        // the engine reports that it is ready, as Unity does through these statics
        ZalvetraEx.m_bUnityIsReady = true;
        PermissionsDialog.TryCloseVideoUI();
        for (int i = 0; i < 100 && PermissionsDialog.m_VideoDlg != null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PermissionsDialog.m_VideoDlg);
        assertFalse(video.isShowing());
    }

    /** The device's media player, prepared with the splash video as the view hands it over. */
    private static MediaPlayer prepared(String uri) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepare();
        return mediaPlayer;
    }

    @Test
    public void splashVideoGoesOnWhereItWasAfterThePlayerLeavesAndComesBack() throws Exception {
        Dialog video = acceptToVideo();
        String uri = player(video).getVideoURIString();
        player(video).getOnPreparedListener().onPrepared(prepared(uri));
        ((VideoView) video.findViewById(WebViewResID.videoView)).seekTo(1200);
        controller.pause().resume();
        MediaPlayer reopened = prepared(uri);
        player(video).getOnPreparedListener().onPrepared(reopened);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1200, reopened.getCurrentPosition());
        assertTrue(reopened.isPlaying());
    }

    @Test
    public void missingVideoStartsTheEngineAndIsSkippedNextTime() {
        Dialog video = acceptToVideo();
        player(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(engineStarted());
        assertFalse(ZalvetraEx.m_bPlayClientVideo);
        assertTrue(activity().getPreferences(Activity.MODE_PRIVATE).getBoolean("ShowVideo_Error", false));
        assertFalse(video.isShowing());

        ShadowLog.clear();
        SGameActivity next = Robolectric.buildActivity(SGameActivity.class).setup().get();
        assertTrue(engineStarted());
        assertTrue(engineView(next) instanceof UnityPlayer);
        assertEquals(next, UnityPlayer.currentActivity);
    }
}
