package com.tencent.up.nbsdk;

import static com.tencent.up.NBTestSupport.await;
import static com.tencent.up.NBTestSupport.logged;
import static com.tencent.up.NBTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.up.NBTestSupport;
import com.tencent.up.nb.common.FuncUtils;
import com.tencent.up.nb.view.NBView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NB overlay's jobs as the engine calls them through EnterManager. */
@RunWith(RobolectricTestRunner.class)
public class EnterManagerTest {
    private static final String MODE = "{\"gameId\":\"g1\",\"openId\":\"o1\",\"appKey\":\"k1\",\"moduleName\":\"demo\"}";
    private NBTestSupport env;

    @Before
    public void setUp() throws Exception {
        env = new NBTestSupport();
        env.server.publish("/pack/p1.zip", zip("base.android.jsbundle", "core", "index.android.jsbundle", "page one"));
        env.server.setPackage("/pack/p1.zip", null, "1", false);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private NBView nbView() {
        View view = ((ViewGroup) env.game.getWindow().getDecorView()).findViewWithTag(EnterManager.NB_VIEW_TAG);
        return view instanceof NBView ? (NBView) view : null;
    }

    private NBView show() throws Exception {
        EnterManager.showMainView(env.server.url("/native/pack/url"), MODE, "2");
        await("the NB view with its page", () -> nbView() != null && nbView().getChildCount() == 1);
        return nbView();
    }

    @Test
    public void showMainViewQueriesDownloadsAndShowsThePackage() throws Exception {
        HippyRootView page = (HippyRootView) show().getChildAt(0);
        assertEquals("demo", page.getName());
        assertTrue(page.getBundlePath().endsWith("files/index.android.jsbundle"));
        assertTrue(env.server.requests.contains("GET /native/pack/url"));
        assertTrue(env.server.requests.contains("GET /pack/p1.zip bytes=0-"));
        assertTrue(logged("Hippy", "initEngine STATUS_OK"));
    }

    @Test
    public void anH5AnswerGoesToTheEngineToOpen() throws Exception {
        env.server.publish("/h5/index.html", "<html>h5 page</html>".getBytes(StandardCharsets.UTF_8));
        env.server.setPackage("/h5/index.html", null, "1", false);
        env.server.sdkType = "2";
        EnterManager.showMainView(env.server.url("/native/pack/url"), MODE, "2");
        await("the H5 page for the engine", () -> logged("Unity", "NBSDK.openActionResult(1008, " + env.server.url("/h5/index.html") + ")"));
    }

    @Test
    public void closeMainViewRemovesTheViewAndItsEngine() throws Exception {
        show();
        EnterManager.closeMainView();
        await("the view to close", () -> nbView() == null);
        assertNull(EnterManager.getHippyEngine());
        assertTrue(logged("Hippy", "destroyModule demo"));
        assertTrue(logged("Hippy", "destroyEngine"));
    }

    @Test
    public void theJsBridgeAnswersTheMethodsOfJsCommonModule() throws Exception {
        show();
        final List<String> actions = new ArrayList<>();
        EnterManager.setIEnterManager(new IEnterManager() {
            @Override
            public void callNativeAction(String action) {
                actions.add(action);
            }

            @Override
            public void reportEvent(String actId, String eventId) {
            }
        });
        HippyModuleManager modules = EnterManager.getHippyEngine().getEngineContext().getModuleManager();

        PromiseImpl parameters = modules.callNatives("JsCommonModule", "getParameters", new HippyArray());
        assertEquals(MODE, ((HippyMap) parameters.getValue()).getString("parameters"));
        assertEquals("1.0.0", modules.callNatives("JsCommonModule", "getNativeVersion", null).getValue());
        assertTrue(Version.getNBSDKVersion().startsWith("1.0.0_"));

        HippyMap report = new HippyMap();
        report.pushString("certificate", "act-7");
        report.pushString("event", "ev-3");
        modules.callNatives("JsCommonModule", "reportLog", args(report));
        assertTrue(logged("Unity", "NBSDK.reportEvent(act-7, ev-3)"));

        modules.callNatives("JsCommonModule", "callNativeAction", args("{\"open\":\"x\"}"));
        assertEquals("{\"open\":\"x\"}", actions.get(0));

        modules.callNatives("JsCommonModule", "openURL", args("https://example.test/help"));
        Intent opened = shadowOf(env.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.test/help", opened.getDataString());
    }

    @Test
    public void anUnknownJsModuleMethodIsRejectedAndTheViewStays() throws Exception {
        show();
        HippyModuleManager modules = EnterManager.getHippyEngine().getEngineContext().getModuleManager();
        PromiseImpl unknown = modules.callNatives("JsCommonModule", "noSuchMethod", new HippyArray());
        assertTrue(unknown.isRejected());
        assertTrue(String.valueOf(unknown.getValue()).contains("JsCommonModule.noSuchMethod"));
        assertTrue(modules.callNatives("NoSuchModule", "log", new HippyArray()).isRejected());
        assertNotNull(nbView());
    }

    @Test
    public void aGoodPreloadIsRecordedAndNotFetchedAgain() throws Exception {
        String url = env.server.url("/pack/p1.zip");
        EnterManager.preloadPackage(env.game, url, "act-1");
        await("the preload to be recorded", () -> url.equals(FuncUtils.getSharedPreferences(env.game).getString("PREF_NB_FILES_PRELOAD_URL", "")));
        int requests = env.server.requests.size();

        EnterManager.preloadPackage(env.game, url, "act-1");
        Thread.sleep(300);
        assertEquals(requests, env.server.requests.size());
        assertFalse(FuncUtils.getSharedPreferences(env.game).getString("PREF_NB_NEW_URL_MD5", "").isEmpty());
    }

    private static HippyArray args(Object... values) {
        HippyArray array = new HippyArray();
        for (Object value : values) {
            array.pushObject(value);
        }
        return array;
    }
}
