package com.tencent.tmgp.sgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.tencent.tmgp.Common.PermissionsDialog;
import com.tencent.tmgp.Common.WebViewResID;
import com.tencent.tmgp.Common.ZalvetraEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * The program's start (README): SGameApplicaton and SGameActivity under Robolectric, through the
 * licence, the permissions screen and the splash video to the engine's start. Prints the app's log
 * (run with -Drobolectric.logging=stdout) and saves each screen under target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Start {
    @Test
    public void start() throws Exception {
        SGameActivity activity = Robolectric.buildActivity(SGameActivity.class).setup().get();
        Dialog licence = ShadowDialog.getLatestDialog();
        snap(licence.getWindow().getDecorView(), "1-licence");
        press(licence, WebViewResID.LicenseDialogYesBtn);

        Dialog permissions = ShadowDialog.getLatestDialog();
        snap(permissions.getWindow().getDecorView(), "2-permissions");
        press(permissions, WebViewResID.permissionsDialogbutton);

        // the device's media player opens the splash video and plays it to its end
        Dialog video = ShadowDialog.getLatestDialog();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(WebViewResID.videoView));
        String uri = player.getVideoURIString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepare();
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        snap(video.getWindow().getDecorView(), "3-splash");
        player.getOnCompletionListener().onCompletion(mediaPlayer);

        // the engine has loaded and says so, as Unity does through these statics
        ZalvetraEx.m_bUnityIsReady = true;
        PermissionsDialog.TryCloseVideoUI();
        while (video.isShowing()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        snap(activity.getWindow().getDecorView(), "4-game");

        System.out.println("--- what the engine stand-in received:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println(item.msg);
        }
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void snap(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String path = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- saved " + path);
    }
}
