package com.tencent.tv.core;

import static com.tencent.tv.core.TvBridge.await;
import static com.tencent.tv.core.TvBridge.command;
import static com.tencent.tv.core.TvBridge.to;
import static com.tencent.tv.core.TvBridge.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tv.core.web.FileChooseHelper;
import com.tencent.tv.core.web.TVJSReceiver;
import com.tencent.tv.core.web.TVWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The overlay web views (module tvWebHelper) on the game's window, with their page bridge and file chooser. */
@RunWith(RobolectricTestRunner.class)
public class TVWebTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity game;
    private String page;

    @Before
    public void setUp() throws Exception {
        game = TvBridge.start();
        File html = folder.newFile("rank.html");
        Files.write(html.toPath(), "<html><title>Rank</title></html>".getBytes(StandardCharsets.UTF_8));
        page = Uri.fromFile(html).toString();
    }

    @After
    public void tearDown() {
        TVSDK.releaseSDK();
    }

    private JSONObject web(String tag) throws Exception {
        return to("Web").put("tag", tag);
    }

    private TVWebView find(String tag) {
        return game.getWindow().getDecorView().findViewWithTag("TvWeb_" + tag);
    }

    /** The system web view inside the X5 one. */
    private static ShadowWebView system(TVWebView view) {
        ViewGroup x5 = view.findViewById(R.id.tv_real_web);
        return shadowOf((android.webkit.WebView) x5.getChildAt(0));
    }

    @Test
    public void openWebLoadsThePageInItsFrameAndTheCloseButtonTellsTheGame() throws Exception {
        assertEquals(0, command("tvWebHelper", "OpenWeb", web("rank").put("url", page)
                .put("width", 400).put("height", 300).put("left", 10).put("top", 20).put("showClose", 1)));
        TVWebView view = find("rank");
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(400, frame.width);
        assertEquals(300, frame.height);
        assertEquals(10, frame.leftMargin);
        assertEquals(20, frame.topMargin);
        // no backgroundColor given: the default is an opaque dark blue, not transparent
        assertEquals(0xFF1E3957, ((ColorDrawable) view.getBackground()).getColor());
        await(() -> !ShadowLog.getLogsForTag("Midas").isEmpty());
        assertEquals("h5PayInitX5 " + page, ShadowLog.getLogsForTag("Midas").get(0).msg);
        assertTrue(system(view).getLastLoadDataWithBaseURL().data.contains("Rank"));

        view.getChildAt(1).performClick(); // the close button, over the page
        JSONObject closed = unity("WebClosed");
        assertEquals("Web.OnWeb", closed.getString("target"));
        assertEquals("rank", closed.getJSONObject("data").getString("tag"));
    }

    @Test
    public void pageBridgeSendsToTheGameUnderBothNames() throws Exception {
        command("tvWebHelper", "OpenWeb", web("shop").put("url", page));
        TVWebView view = find("shop");
        TVJSReceiver receiver = (TVJSReceiver) system(view).getJavascriptInterface("GameTv");
        assertSame(receiver, system(view).getJavascriptInterface("TGAJSReceiver"));
        receiver.jsToUnity("{\"buy\":42}");
        JSONObject message = unity("JsToUnity");
        assertEquals("Web.OnWeb", message.getString("target"));
        assertEquals(42, message.getJSONObject("data").getJSONObject("data").getInt("buy"));
        assertEquals("shop", message.getJSONObject("data").getString("tag"));
    }

    @Test
    public void aLinkFollowedToAnOutsidePageGetsNoBridgeAndTheGamePageGetsItBack() throws Exception {
        command("tvWebHelper", "OpenWeb", web("shop").put("url", page));
        TVWebView view = find("shop");
        TVJSReceiver receiver = (TVJSReceiver) system(view).getJavascriptInterface("GameTv");
        system(view).getWebViewClient().shouldOverrideUrlLoading(null, "https://outside.invalid/news.html");
        receiver.jsToUnity("{\"buy\":1}");
        assertNull(unity("JsToUnity"));
        ((com.tencent.smtt.sdk.WebView) view.findViewById(R.id.tv_real_web)).goBack();
        receiver.jsToUnity("{\"buy\":2}");
        assertEquals(2, unity("JsToUnity").getJSONObject("data").getJSONObject("data").getInt("buy"));
    }

    @Test
    public void hideShowUpdateReloadAndSendToJs() throws Exception {
        command("tvWebHelper", "OpenWeb", web("rank").put("url", page));
        TVWebView view = find("rank");
        command("tvWebHelper", "HideWeb", web("rank"));
        assertEquals(View.GONE, view.getVisibility());
        command("tvWebHelper", "ShowWeb", web("rank").put("backgroundColor", "#80FF0000"));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0x80FF0000, ((ColorDrawable) view.getBackground()).getColor());

        command("tvWebHelper", "UpdateFrame", web("rank").put("width", 200).put("height", 100).put("left", 5).put("top", 6));
        assertEquals(200, view.getLayoutParams().width);
        assertEquals(6, ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin);

        File other = folder.newFile("other.html");
        command("tvWebHelper", "ReloadWeb", web("rank").put("url", Uri.fromFile(other).toString()));
        ViewGroup x5 = view.findViewById(R.id.tv_real_web);
        assertEquals(Uri.fromFile(other).toString(), ((com.tencent.smtt.sdk.WebView) x5).getUrl());

        command("tvWebHelper", "SendToJs", web("rank").put("toJsMethod", "onScore")
                .put("toJsParams", new JSONObject().put("0", 3).put("1", "'mvp'")));
        assertEquals("onScore(3,'mvp')", system(view).getLastEvaluatedJavascript());
    }

    @Test
    public void openWebForAHiddenOpenTagShowsTheSameViewOnTop() throws Exception {
        command("tvWebHelper", "OpenWeb", web("rank").put("url", page));
        TVWebView view = find("rank");
        command("tvWebHelper", "OpenWeb", web("mail").put("url", page));
        command("tvWebHelper", "HideWeb", web("rank"));
        command("tvWebHelper", "OpenWeb", web("rank").put("url", page));
        assertSame(view, find("rank"));
        assertEquals(View.VISIBLE, view.getVisibility());
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        assertSame(view, decor.getChildAt(decor.getChildCount() - 1));
    }

    @Test
    public void closedWebIsCachedReopenedRemovedAndCloseAllEmptiesTheWindow() throws Exception {
        command("tvWebHelper", "OpenWeb", web("rank").put("url", page));
        TVWebView view = find("rank");
        command("tvWebHelper", "CloseWeb", web("rank").put("needAddCache", 1));
        assertNull(view.getParent());
        command("tvWebHelper", "OpenWeb", web("rank").put("url", page));
        assertSame(view, find("rank"));

        command("tvWebHelper", "CloseWeb", web("rank").put("needAddCache", 1));
        command("tvWebHelper", "RemoveCache", web("rank"));
        command("tvWebHelper", "OpenWeb", web("rank").put("url", page));
        assertFalse(view == find("rank"));

        command("tvWebHelper", "OpenWeb", web("mail").put("url", page));
        command("tvWebHelper", "CloseAllWeb", web("any"));
        assertNull(find("rank"));
        assertNull(find("mail"));
    }

    @Test
    public void commandsForATagThatIsNotOpenChangeNothing() throws Exception {
        command("tvWebHelper", "OpenWeb", web("rank").put("url", page));
        TVWebView view = find("rank");
        assertEquals(0, command("tvWebHelper", "HideWeb", web("mail")));
        assertEquals(0, command("tvWebHelper", "UpdateFrame", web("mail").put("width", 10).put("height", 10)));
        assertEquals(0, command("tvWebHelper", "CloseWeb", web("mail").put("needAddCache", 1)));
        assertEquals(0, command("tvWebHelper", "SendToJs", web("mail").put("toJsMethod", "f")));
        assertSame(view, find("rank"));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertNull(system(view).getLastEvaluatedJavascript());
        assertNull(find("mail"));
    }

    @Test
    public void fileChooserPicksAnImageForThePage() throws Exception {
        command("tvWebHelper", "OpenWeb", web("rank").put("url", page));
        Uri[][] chosen = new Uri[1][];
        system(find("rank")).getWebChromeClient().onShowFileChooser(null, uris -> chosen[0] = uris, null);

        Intent start = shadowOf(game).getNextStartedActivity();
        assertEquals(FileChooseHelper.class.getName(), start.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FileChooseHelper helper = Robolectric.buildActivity(FileChooseHelper.class, start).setup().get();
        Intent chooser = shadowOf(helper).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(helper).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen[0]);
        assertTrue(helper.isFinishing());
    }
}
