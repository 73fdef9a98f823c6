package com.tencent.bugsubmit.sgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.core.BSSGSourceManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.submit.BSSGPageCreateBug;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSearchStoryPanel;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Filing a bug from the submit page: the request chain to the tracker and the game's export. */
@RunWith(RobolectricTestRunner.class)
public class CreateBugTest {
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

    /** A screenshot and a recording in the helper's library, as the recorder leaves them. */
    private ArrayList<BSSGMedia> twoMedia() throws Exception {
        Context context = BSSGCoreService.bssgCoreService;
        long now = System.currentTimeMillis();
        File shot = new File(BSSGDirUtil.getScreenShotDir(context), now + ".jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File video = new File(BSSGDirUtil.getScreenRecordsDir(context), (now + 1) + ".mp4");
        Files.write(video.toPath(), new byte[4096]);
        List<BSSGMedia> videos = BSSGSourceManager.readSources(context, 1);
        // The device knows the recording's length.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.parse(videos.get(0).getUri())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ArrayList<BSSGMedia> medias = new ArrayList<>(BSSGSourceManager.readSources(context, 0));
        medias.addAll(videos);
        medias.get(0).setDesc("登录按钮错位");
        return medias;
    }

    @Test
    public void submitCreatesTheBugLinksTheStoryAndUploadsTwoMediaAndTheExport() throws Exception {
        File exported = new File(host.root, "client_log");
        Files.writeString(exported.toPath(), "E/Login: crash");
        host.exportFiles.add(exported);
        BSSGPageCreateBug.launch(BSSGCoreService.bssgCoreService, twoMedia());
        host.pumpUntil(() -> BSSGPageCreateBug.getSelf() != null
                && BSSGPageCreateBug.getSelf().findViewById(R.id.submit_tv_template_name).getVisibility() == View.VISIBLE,
                "the default template is chosen");
        BSSGPageCreateBug page = BSSGPageCreateBug.getSelf();
        host.pumpUntil(() -> ((EditText) page.findViewById(R.id.et_desc)).getText().length() > 0, "the template's title");
        ((EditText) page.findViewById(R.id.et_desc)).setText("登录后闪退\n点击登录即可复现");

        page.findViewById(R.id.btn_add_ref_story).performClick();
        host.pump();
        BSSGSearchStoryPanel storyPanel = host.overlay(BSSGSearchStoryPanel.class);
        ((EditText) storyPanel.findViewById(R.id.et_search)).setText("login");
        RecyclerView stories = storyPanel.findViewById(R.id.story_list);
        host.pumpUntil(() -> stories.getChildCount() > 0, "the story is found");
        stories.getChildAt(0).performClick();
        host.pump();

        host.pumpUntil(() -> page.findViewById(R.id.btn_submit).isEnabled(), "the form is complete");
        page.findViewById(R.id.btn_submit).performClick();
        host.pumpUntil(() -> host.overlay(BSSGPageCreateBug.class) == null, "the page closes on success");

        JSONObject bug = new ArrayList<>(host.tracker.bugs.values()).get(host.tracker.bugs.size() - 1);
        String bugId = bug.getString("id");
        assertEquals("登录后闪退", bug.getString("title"));
        assertEquals(bug.toString(), "li", bug.getString("reporter"));
        assertEquals("han", bug.getString("current_owner"));
        assertEquals("801", bug.getString("template_id"));
        assertEquals("normal", bug.getString("severity"));
        String description = bug.getString("description");
        assertTrue(description, description.contains("点击登录即可复现"));
        assertTrue(description, description.contains("src=\"https://files.bugtracker.example/tfl/captures/"));
        assertTrue(description, description.contains("登录按钮错位"));
        assertTrue(description, description.contains("r42"));
        JSONObject relation = host.tracker.relations.get(host.tracker.relations.size() - 1);
        assertEquals(bugId, relation.getString("source_id"));
        assertEquals(host.tracker.stories.get(0).getString("id"), relation.getString("target_id"));

        List<String> uploads = new ArrayList<>();
        String videoAttachment = null;
        for (JSONObject upload : host.tracker.uploads) {
            if (bugId.equals(upload.getJSONObject("form").optString("entry_id")) || upload.getString("api").endsWith("image")) {
                uploads.add(upload.getString("api") + " " + upload.getString("filename"));
                if (upload.getString("filename").endsWith(".mp4")) {
                    videoAttachment = upload.getString("id");
                }
            }
        }
        assertTrue(uploads.toString(), uploads.contains("/files/upload_attachment client_log"));
        assertEquals(uploads.toString(), 4, uploads.size());
        assertTrue(description, description.contains("/preview_attachments/" + videoAttachment + "/"));
        assertTrue(host.gameCalls.toString(), host.gameCalls.contains("onSubmitPageOpen()"));
        assertTrue(host.gameCalls.toString(), host.gameCalls.contains("onAttachmentsExport(uploadLog,1)"));
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://bugtracker.example/20375/bugtrace/bugs/view/" + bugId,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
