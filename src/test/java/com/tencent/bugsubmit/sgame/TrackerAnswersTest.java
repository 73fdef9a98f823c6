package com.tencent.bugsubmit.sgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.bugsubmit.sgame.api.IBSSGNetworkResponseCallback;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGUploadParams;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;
import com.tencent.bugsubmit.sgame.core.BSSGConfigManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatPanelView;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatView;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The tracker's and the beacon's answers, and the config the game gives. */
@RunWith(RobolectricTestRunner.class)
public class TrackerAnswersTest {
    private BugSubmitHost host;
    /** What a request's callback got: "ok" or the failure text. */
    private final List<String> results = new ArrayList<>();
    private final IBSSGNetworkResponseCallback callback = new IBSSGNetworkResponseCallback() {
        @Override
        public void onSuccess(JSONObject res) {
            results.add("ok");
        }

        @Override
        public void onFailed(String msg) {
            results.add(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new BugSubmitHost();
        host.init();
    }

    @After
    public void tearDown() throws Exception {
        reconfigure(host.config());
        host.release();
    }

    /** The config as a fresh process would take it. */
    private static void reconfigure(String config) {
        BSSGConfigManager.Companion.setInited(false);
        BSSGConfigManager.Companion.setCommonComment(new ArrayList<>());
        BSSGConfigManager.Companion.setAttachInfoList(new ArrayList<>());
        BSSGConfigManager.Companion.init(config);
    }

    private BSSGUploadParams params(String title) {
        ArrayList<BSSGUser> creator = new ArrayList<>(Collections.singletonList(new BSSGUser("李雷", "li")));
        return new BSSGUploadParams(title, title, creator, new ArrayList<>(creator), new ArrayList<>(), new HashMap<>(),
                new HashMap<>(), new HashMap<>(), new ArrayList<>(), true, "", new ArrayList<>(), null, "", "");
    }

    @Test
    public void statusNotOneFailsTheCreate() throws Exception {
        BSSGCoreService.getNetworkAPIManager().createBug(params(""), callback);
        host.pumpUntil(() -> !results.isEmpty(), "the tracker answers");
        assertEquals(host.app.getString(R.string.bssg_create_bug_failed), results.get(0));
    }

    @Test
    public void httpErrorReachesTheCaller() throws Exception {
        reconfigure(new JSONObject(host.config()).put("auth", "bot:wrong").toString());
        BSSGCoreService.getNetworkAPIManager().createBug(params("闪退"), callback);
        host.pumpUntil(() -> !results.isEmpty(), "the tracker answers");
        assertTrue(results.get(0), results.get(0).contains("unauthorized"));
    }

    @Test
    public void aFailedAttachmentUploadIsAFailureNamingTheFile() throws Exception {
        String bugId = host.tracker.bugs.isEmpty() ? "0" : host.tracker.bugs.keySet().iterator().next();
        File missing = new File(host.root, "gone.log");
        BSSGCoreService.getNetworkAPIManager().uploadAttachments(bugId,
                new ArrayList<>(Collections.singletonList(new BSSGMedia(missing.getAbsolutePath(), 3, "", ""))), callback);
        host.pumpUntil(() -> !results.isEmpty(), "the uploads end");
        assertEquals("附件：gone.log上传失败", results.get(0));
    }

    private static String stripped(String config, String key) throws Exception {
        JSONObject json = new JSONObject(config);
        json.remove(key);
        return json.toString();
    }

    @Test
    public void aConfigWithoutItsRequiredKeysLeavesTheHelperUninitialised() throws Exception {
        host.release();
        host = new BugSubmitHost();
        BSSGConfigManager.Companion.setInited(false);
        ShadowLog.clear();
        SGameBSHelper.init(host, host.root.getPath(), host.gameInfo.getPath(), host.reportInfo.getPath(),
                stripped(host.config(), "baseUrl"));
        host.pump();
        assertFalse(BSSGConfigManager.Companion.isInited());
        assertTrue(ShadowLog.getLogsForTag("SGameBSHelper").stream().anyMatch(log -> log.msg.startsWith("初始化提单助手失败")));
        assertNull(BSSGCoreService.bssgCoreService);
    }

    @Test
    public void eventsGoToTheBeaconWithTheConfiguredKeyAndPrefix() throws Exception {
        reconfigure(new JSONObject(host.config()).put("reportKeyPrefix", "QA_").toString());
        BSSGReportUtil.init(host.reportInfo.getPath());
        int before = host.tracker.beaconEvents.size();
        // The ball's menu: more, then submit.
        BSSGFloatView ball = host.overlay(BSSGFloatView.class);
        ball.findViewById(R.id.btn_float_view_more).performClick();
        host.pump();
        host.overlay(BSSGFloatPanelView.class).findViewById(R.id.btn_submit_manual).performClick();
        host.pumpUntil(() -> host.tracker.beaconEvents.size() > before, "the event reaches the beacon");

        JSONObject upload = host.tracker.beaconEvents.get(before);
        assertEquals("0DOU0VAFT6", upload.getString("mainAppKey"));
        assertEquals("QA_ManualReport", upload.getJSONArray("events").getJSONObject(0).getString("eventCode"));
        assertEquals("xid-7", upload.getJSONObject("common").getString("A2"));
        assertEquals("4.0.0.25082057", upload.getJSONObject("common").getString("QA_BugSubmitSDKVersion"));
    }
}
