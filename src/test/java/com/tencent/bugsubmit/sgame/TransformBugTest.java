package com.tencent.bugsubmit.sgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.submit.BSSGPageCreateBug;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSearchBugPanel;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSettingPanel;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The submit page's transform mode: change the status of a bug that is there, with a comment. */
@RunWith(RobolectricTestRunner.class)
public class TransformBugTest {
    private BugSubmitHost host;

    @Before
    public void setUp() throws Exception {
        host = new BugSubmitHost();
        host.init();
    }

    @After
    public void tearDown() {
        host.release();
    }

    private BSSGPageCreateBug openPage() throws Exception {
        BSSGPageCreateBug.launch(BSSGCoreService.bssgCoreService, new ArrayList<>());
        host.pumpUntil(() -> BSSGPageCreateBug.getSelf() != null
                && !BSSGPageCreateBug.getSelf().findViewById(R.id.progress_bar).isShown(), "the page has loaded");
        return BSSGPageCreateBug.getSelf();
    }

    @Test
    public void aClosedBugIsReopenedWithACommentAndTheTransitionInfo() throws Exception {
        String bugId = "11" + BugSubmitHost.WORKSPACE + "900";
        host.tracker.bugs.put(bugId, new JSONObject().put("id", bugId).put("title", "Crash on exit")
                .put("status", "closed").put("current_owner", "han"));
        BSSGPageCreateBug page = openPage();
        page.findViewById(R.id.btn_mode).performClick();
        host.pump();
        BSSGSearchBugPanel search = host.overlay(BSSGSearchBugPanel.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("crash");
        RecyclerView bugs = search.findViewById(R.id.bug_list);
        host.pumpUntil(() -> bugs.getChildCount() > 0, "the bug is found");
        bugs.getChildAt(0).performClick();
        host.pump();
        ((EditText) page.findViewById(R.id.et_comment)).setText("复测仍然闪退");
        host.pumpUntil(() -> page.findViewById(R.id.btn_submit).isEnabled(), "the form is complete");
        page.findViewById(R.id.btn_submit).performClick();
        host.pumpUntil(() -> host.overlay(BSSGPageCreateBug.class) == null, "the page closes on success");

        assertEquals("reopened", host.tracker.bugs.get(bugId).getString("status"));
        JSONObject comment = host.tracker.comments.get(host.tracker.comments.size() - 1);
        assertEquals(bugId, comment.getString("entry_id"));
        assertEquals("han", comment.getString("author"));
        assertEquals("bug_remark", comment.getString("entry_type"));
        String text = comment.getString("description");
        assertTrue(text, text.contains("复测仍然闪退") && text.contains("han(韩梅梅)") && text.contains("_重新打开_流转信息.html"));
        JSONObject info = host.tracker.uploads.get(host.tracker.uploads.size() - 1);
        assertTrue(info.toString(), info.getString("filename").endsWith("_重新打开_流转信息.html"));
        assertEquals(bugId, info.getJSONObject("form").getString("entry_id"));
        assertTrue(host.toasts.contains(host.app.getString(R.string.bssg_transform_success)));
    }

    @Test
    public void aSearchWithAnAmpersandFindsOnlyTheBugsWithIt() throws Exception {
        String[] ids = {"11" + BugSubmitHost.WORKSPACE + "901", "11" + BugSubmitHost.WORKSPACE + "902"};
        host.tracker.bugs.put(ids[0], new JSONObject().put("id", ids[0]).put("title", "Lag & stutter in lobby")
                .put("status", "closed").put("current_owner", "han"));
        host.tracker.bugs.put(ids[1], new JSONObject().put("id", ids[1]).put("title", "Lag on login")
                .put("status", "closed").put("current_owner", "han"));
        try {
            openPage().findViewById(R.id.btn_mode).performClick();
            host.pump();
            BSSGSearchBugPanel search = host.overlay(BSSGSearchBugPanel.class);
            ((EditText) search.findViewById(R.id.et_search)).setText("lag & stutter");
            RecyclerView bugs = search.findViewById(R.id.bug_list);
            host.pumpUntil(() -> bugs.getChildCount() > 0, "bugs are found");
            String found = BugSubmitHost.texts(bugs);
            assertTrue(found, found.contains("Lag & stutter in lobby") && !found.contains("Lag on login"));
        } finally {
            host.tracker.bugs.remove(ids[0]);
            host.tracker.bugs.remove(ids[1]);
        }
    }

    @Test
    public void theTransformSettingsShowTheBugPanelChoice() throws Exception {
        BSSGSPUtil.setKeyPopupBugPanelSelect(false);
        openPage().findViewById(R.id.btn_mode).performClick();
        host.pump();
        assertEquals(null, host.overlay(BSSGSearchBugPanel.class));
        BSSGPageCreateBug.getSelf().findViewById(R.id.btn_setting).performClick();
        host.pump();
        BSSGSettingPanel settings = host.overlay(BSSGSettingPanel.class);
        assertFalse(((RadioButton) settings.findViewById(R.id.cb_first_menu)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.cb_second_menu)).isChecked());
        settings.findViewById(R.id.cb_first_menu).performClick();
        assertTrue(BSSGSPUtil.getKeyPopupBugPanelSelect());
        assertTrue(((RadioButton) settings.findViewById(R.id.cb_first_menu)).isChecked());
    }
}
