package com.tencent.tmslite.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.tencent.tmgp.Common.Unity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** Downloading and installing an app through the market's download service. */
@RunWith(RobolectricTestRunner.class)
public class CTmsliteDownloadTest {
    @Before
    public void setUp() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        File store = Files.createTempDirectory("market").toFile();
        Files.write(new File(store, "com.example.game-2.0.apk").toPath(), new byte[MarketDownloadService.CHUNK * 2 + 100]);
        MarketDownloadService.apkFolder = store;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(DownloadImp.MARKET_PACKAGE, "DownloadService"),
                Robolectric.setupService(MarketDownloadService.class).onBind(new Intent()));
        CTmsliteDownload.unBindService();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> messages(String handler) {
        return Unity.messages().stream().filter(m -> m.startsWith("CTmsUpdateObserver." + handler + "("))
                .map(m -> m.substring(m.indexOf('(') + 1, m.length() - 1)).collect(Collectors.toList());
    }

    @Test
    public void downloadReportsItsProgressAndTheInstall() {
        assertFalse("not bound yet", CTmsliteDownload.QueryState("com.example.game", "2.0"));
        assertTrue(CTmsliteDownload.bindService());
        idle();
        assertEquals("1", messages("HandleMsgOnBindService").get(0));

        assertTrue(CTmsliteDownload.QueryState("com.example.game", "2.0"));
        idle();
        assertEquals("0,0,131172,0", messages("HandleMsgOnTmsQueryState").get(0));

        assertTrue(CTmsliteDownload.Download("com.example.game", "2.0", 1));
        CTmsliteDownload.Pause(true);
        idle();
        List<String> progress = messages("HandleMsgOnDownloadProcess");
        assertEquals("paused before the first step", "2,0,131172,0", progress.get(progress.size() - 1));

        CTmsliteDownload.Pause(false);
        idle();
        progress = messages("HandleMsgOnDownloadProcess");
        assertEquals("3,100,131172,131172", progress.get(progress.size() - 1));
        assertEquals("2.0", messages("HandleMsgOnNoticeInstallApk").get(0));

        assertTrue(CTmsliteDownload.Install("com.example.game", "2.0"));
        idle();
        assertEquals("4,100,131172,131172", messages("HandleMsgOnTmsQueryState").get(1));
        assertTrue(CTmsliteDownload.unBindService());
        assertFalse(CTmsliteDownload.Install("com.example.game", "2.0"));
    }

    @Test
    public void unknownAppIsAnError() {
        CTmsliteDownload.bindService();
        idle();
        CTmsliteDownload.Download("com.example.other", "1.0", 1);
        idle();
        assertEquals("no apk for com.example.other 1.0", messages("HandleMsgOnError").get(0));
    }
}
