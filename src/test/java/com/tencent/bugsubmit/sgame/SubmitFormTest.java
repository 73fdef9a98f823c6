package com.tencent.bugsubmit.sgame;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.tencent.bugsubmit.sgame.bean.BSSGFieldInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateFieldInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateInfo;
import com.tencent.bugsubmit.sgame.core.BSSGRecentlyBillsManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.submit.submit.BSSGDateTimePicker;
import com.tencent.bugsubmit.sgame.ui.submit.submit.adapter.BSSGTemplateFieldAdapter;
import com.tencent.bugsubmit.sgame.ui.submit.submit.viewholder.BSSGTemplateInfoViewHolder;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The submit form's template fields: typed input and the recent bills' saved values. */
@RunWith(RobolectricTestRunner.class)
public class SubmitFormTest {

    private static BSSGFieldInfo field(String name) {
        return new BSSGFieldInfo(name, name, Collections.emptyMap(), "text");
    }

    @Test
    public void typingInARecycledRowReachesOnlyTheFieldItShowsNow() {
        List<String> inputs = new ArrayList<>();
        BSSGTemplateFieldAdapter adapter = new BSSGTemplateFieldAdapter();
        adapter.setData(Arrays.asList(new BSSGTemplateFieldInfo("", false, field("version")),
                new BSSGTemplateFieldInfo("", false, field("module"))));
        adapter.setHandler(new BSSGTemplateFieldAdapter.BSSGTemplateInfoHandler() {
            @Override
            public void onTemplateFieldSelect(int index, int touchY) {
            }

            @Override
            public void onTemplateFieldInput(int index, String value) {
                inputs.add(index + "=" + value);
            }

            @Override
            public void onTemplateFieldFocused(boolean isFocused) {
            }

            @Override
            public void onClearField(int index) {
            }
        });
        BSSGTemplateInfoViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        inputs.clear();
        row.etInput.setText("战斗");
        assertEquals(Collections.singletonList("1=战斗"), inputs);
    }

    @Test
    public void recentBillsComeFromTheTrackerEachWithItsOwnFieldValues() throws Exception {
        BugSubmitHost host = new BugSubmitHost();
        host.init();
        try {
            JSONArray records = new JSONArray();
            for (String severity : new String[]{"serious", "fatal"}) {
                JSONObject bill = new JSONObject().put("title", "bill " + severity).put("templateInfo", new JSONObject()
                        .put("id", "801").put("fields", new JSONArray().put(new JSONObject().put("key", "severity").put("value", severity))));
                records.put(new JSONObject().put("tag", "bssg").put("record", bill.toString()));
            }
            host.tracker.storage.put("bssg_submit_record_" + BSSGUtil.md5("xid-7"), jsonList(records));
            BSSGTemplateInfo base = new BSSGTemplateInfo("801", "客户端缺陷", "", true,
                    new ArrayList<>(Collections.singletonList(new BSSGTemplateFieldInfo("normal", true, field("severity")))));
            List<List<BSSGTemplateInfo>> result = new ArrayList<>();
            BSSGRecentlyBillsManager.Companion.getRecentlyBillsByTAPD(Collections.singletonList(base), result::add);
            host.pumpUntil(() -> !result.isEmpty(), "the bills are read");

            List<BSSGTemplateInfo> bills = result.get(0);
            assertEquals(2, bills.size());
            assertEquals("bill serious", bills.get(0).getBillTitle());
            assertEquals("serious", bills.get(0).getFields().get(0).getValue());
            assertEquals("fatal", bills.get(1).getFields().get(0).getValue());
            assertEquals("normal", base.getFields().get(0).getValue());
        } finally {
            host.release();
        }
    }

    @Test
    public void billsOfAFailedSyncAreKeptAndSavedByTheNextOne() throws Exception {
        BugSubmitHost host = new BugSubmitHost();
        host.init();
        String document = "bssg_submit_record_" + BSSGUtil.md5("xid-7");
        try {
            host.tracker.storage.put(document, new ArrayList<>(Collections.singletonList(new JSONObject()
                    .put("tag", "bssg").put("record", new JSONObject().put("title", "old bill").toString()))));
            BSSGRecentlyBillsManager.Companion.saveLocalRecentlyBills(host.app, "b1", new JSONObject().put("title", "new bill").toString());
            BSSGSPUtil.setRecentlyBills("b1");
            List<Object> synced = new ArrayList<>();
            // The tracker's storage fails the save that follows the delete, then is back.
            host.tracker.down.add("POST /open_app_storage/save");
            BSSGRecentlyBillsManager.Companion.tryMigrateRecentlyBills(host.app, synced::add);
            host.pumpUntil(() -> synced.size() == 1, "the first sync ends");
            host.tracker.down.clear();
            BSSGRecentlyBillsManager.Companion.tryMigrateRecentlyBills(host.app, synced::add);
            host.pumpUntil(() -> synced.size() == 2, "the second sync ends");

            List<String> titles = new ArrayList<>();
            for (JSONObject item : host.tracker.storage.get(document)) {
                titles.add(new JSONObject(item.getString("record")).getString("title"));
            }
            assertEquals(Arrays.asList("new bill", "old bill"), titles);
        } finally {
            host.tracker.down.clear();
            host.tracker.storage.remove(document);
            host.release();
        }
    }

    @Test
    public void aDateFieldReopensAtItsDateAndKeepsIt() throws Exception {
        BugSubmitHost host = new BugSubmitHost();
        host.init();
        try {
            String[] picked = new String[1];
            // As the page opens it for a date field holding the date picked before.
            BSSGDateTimePicker.launch(BSSGCoreService.bssgCoreService, BSSGDateTimePicker.MODE_DATE, "2024-05-01",
                    (resultCode, data) -> picked[0] = data.getStringExtra(BSSGDateTimePicker.KEY_RESULT));
            host.pump();
            host.overlay(BSSGDateTimePicker.class).findViewById(R.id.root).performClick();
            assertEquals("2024-05-01", picked[0]);
        } finally {
            host.release();
        }
    }

    private static List<JSONObject> jsonList(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }
}
