package com.tencent.slugsdk;

import static com.tencent.slugsdk.SlugTesting.document;
import static com.tencent.slugsdk.SlugTesting.prompt;
import static com.tencent.slugsdk.SlugTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.slugsdk.server.SlugServer;
import com.tencent.slugsdk.shortvideo.NetWorkImageView;
import com.tencent.slugsdk.shortvideo.ShortVideoTabView;
import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    private SlugServer server;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = SlugTesting.server();
        SlugTesting.resetConfig();
        server.adultOpenIds.add("adult1");
        if (server.videos.isEmpty()) {
            for (int i = 1; i <= 3; i++) {
                Map<String, Object> video = new HashMap<>();
                video.put("id", "id" + i);
                video.put("vid", "vid" + i);
                video.put("title", "video " + i);
                video.put("like_count", i);
                server.videos.add(video);
            }
        }
        server.files.put("/page/index.html", "<html>community</html>".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlugWebActivity.class).putExtra("url", server.address() + "/page/index.html");
        Activity activity = Robolectric.buildActivity(SlugWebActivity.class, intent).setup().get();
        webView = activity.findViewById(1);
        waitFor(() -> document(webView) != null);
    }

    @Test
    public void anAdultGetsTheFeedAndItsFirstVideoPlays() throws Exception {
        assertEquals("1", prompt(webView, "{\"method\":\"openShortVideo\",\"game\":\"pvp\",\"loginStatus\":\"?openid=adult1\",\"id\":\"\",\"tag\":\"\"}"));
        waitFor(() -> ShadowLog.getLogsForTag("SuperPlayer").stream().anyMatch(l -> l.msg.equals("open vid vid1 definition shd")));
        assertFalse(server.requests.stream().noneMatch(r -> r.startsWith("GET /moss/svideo/get_square_videos?from=0&size=10")));
        ShortVideoView.shortVideoView.destroy();
    }

    @Test
    public void aMinorWatchesUntilTheWindowEndsThenThePlayerPausesBehindTheOverlay() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        server.adultWindow.put("teen1", new long[]{now - 60, now + 60});
        // alarms fire as the main looper's clock passes them
        ShadowAlarmManager.setAutoSchedule(true);
        assertEquals("1", prompt(webView, "{\"method\":\"openShortVideo\",\"game\":\"pvp\",\"loginStatus\":\"?openid=teen1\",\"id\":\"\",\"tag\":\"\"}"));
        // on mobile data the first video waits behind the data-charge tip until the minor taps it
        waitFor(() -> ShadowLog.getLogsForTag("SlugSDK-ShortVideoPlayer").stream().anyMatch(l -> l.msg.equals("start onVideoPrepared")));
        ShortVideoTabView feed = (ShortVideoTabView) ShortVideoView.shortVideoView.getChildAt(0);
        feed.videoPlayerView.performClick();
        waitFor(() -> ShadowLog.getLogsForTag("SuperPlayer").stream().anyMatch(l -> l.msg.equals("start vid vid1")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(paused());
        assertEquals(0, overlays(feed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(paused());
        assertEquals(1, overlays(feed));
        ShortVideoView.shortVideoView.destroy();
    }

    private static boolean paused() {
        return ShadowLog.getLogsForTag("SuperPlayer").stream().anyMatch(l -> l.msg.startsWith("pause at"));
    }

    private static long overlays(ViewGroup feed) {
        return IntStream.range(0, feed.getChildCount()).filter(i -> feed.getChildAt(i) instanceof NetWorkImageView).count();
    }

    @Test
    public void aFailedAdultCheckShowsNoFeed() throws Exception {
        assertEquals("1", prompt(webView, "{\"method\":\"openShortVideo\",\"game\":\"pvp\",\"loginStatus\":\"?openid=kid1\",\"id\":\"\",\"tag\":\"\"}"));
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /ingamego/trpc/hope/query_certification") && r.contains("openid=kid1")));
        Thread.sleep(300);
        SlugTesting.waitFor(() -> true);
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("get_square_videos") && r.contains("openid=kid1")));
        ShortVideoView.shortVideoView.destroy();
    }
}
