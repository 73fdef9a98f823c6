/*
 * Runs a full-screen floating page that files a new bug from captured media or, in transform mode,
 * updates an existing bug. Opening the page loads all users, then templates, then recent bills,
 * and picks a starting template. Choosing a template fetches its fields and layers onto the form,
 * in order, server defaults, cached user edits, the template's saved bill data and the latest
 * recent bill. Shared state sits in the user lists, the info maps and two parameter objects, which
 * initData must build before initForm reads them. checkCondition recomputes the step checkmarks
 * and the submit button after every edit, and onSubmit sends the parameter object for the current
 * mode.
 */
package com.tencent.bugsubmit.sgame.ui.submit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.BSSGDefaultOnUserSelectListener;
import com.tencent.bugsubmit.sgame.api.IBSSGNetworkResponseCallback;
import com.tencent.bugsubmit.sgame.api.IBSSGOnUserSelectListener;
import com.tencent.bugsubmit.sgame.bean.BSSGBugTransformParams;
import com.tencent.bugsubmit.sgame.bean.BSSGFiledSelect;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGReportEvent;
import com.tencent.bugsubmit.sgame.bean.BSSGStoryInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateFieldInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateFieldsResult;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGToggleInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGUploadParams;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;
import com.tencent.bugsubmit.sgame.core.BSSGConfigManager;
import com.tencent.bugsubmit.sgame.core.BSSGRecentlyBillsManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSearchStoryPanel;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSelectUserPanel;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSettingPanel;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSimpleFiledSelectPanel;
import com.tencent.bugsubmit.sgame.ui.submit.submit.BSSGDateTimePicker;
import com.tencent.bugsubmit.sgame.ui.submit.submit.adapter.BSSGTemplateFieldAdapter;
import com.tencent.bugsubmit.sgame.ui.submit.widget.BSSGBugTransformView;
import com.tencent.bugsubmit.sgame.ui.submit.widget.BSSGMediaListView;
import com.tencent.bugsubmit.sgame.ui.submit.widget.BSSGOtherInfoView;
import com.tencent.bugsubmit.sgame.ui.submit.widget.BSSGTemplateSelectView;
import com.tencent.bugsubmit.sgame.ui.submit.widget.BSSGToggleListView;
import com.tencent.bugsubmit.sgame.ui.submit.widget.BSSGUserSelectView;
import com.tencent.bugsubmit.sgame.ui.widget.BSSGSwitch;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;
import com.tencent.bugsubmit.sgame.util.BSSGStringEscapeUtils;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the template field list's handler (field input, clear and picker requests by
 * position) and as the story search panel's listener for the referenced story.
 */
public class BSSGPageCreateBug extends BSSGBasePage implements BSSGTemplateFieldAdapter.BSSGTemplateInfoHandler, BSSGSearchStoryPanel.OnSelectStoryListener {

    public static final String TAG="BSSGPageCreateBugV2";

    /**
     * Static entry point: builds the page, stores the media in its intent and opens it through the
     * float view manager. initData later reads the media back under KEY_MEDIAS.
     */
    public static void launch(Context ctx, ArrayList<BSSGMedia> medias) {
        BSSGPageCreateBug page = new BSSGPageCreateBug(ctx);
        // Stores a new ArrayList holding the same media objects, so adding to or removing from the
        // caller's list afterwards does not change the page's list.
        ArrayList<BSSGMedia> copyMedias = new ArrayList<>(medias);
        page.intent.putExtra(KEY_MEDIAS, copyMedias);
        BSSGCoreService.getFloatViewManager().openPage(page);
    }

    public static final String KEY_MEDIAS = "medias";

    public BSSGPageCreateBug(Context ctx) {
        super(ctx);
    }

    @Override
    public View getContentView() {
        // Inflated with attachToRoot false, so the page itself is only the layout parent, and the
        // view is returned rather than added here.
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_create_bug, this, false);
    }

    private BSSGOtherInfoView mOtherInfoView;
    private BSSGUserSelectView mCreatorListView;
    private BSSGUserSelectView mProcessorListView;
    private BSSGBugTransformView mBugTransformView;
    private View mSubmitView;
    private BSSGTemplateSelectView mTemplateSelectView;
    /**
     * Holds at most one user. The creator listener clears it before each add, and parseHistoryUser
     * adds only when it is empty.
     */
    private final ArrayList<BSSGUser> mCreator = new ArrayList<>();
    /**
     * Every user from the network, filled by initData. findUser searches it by account name and
     * parseHistoryUser by display name.
     */
    private final List<BSSGUser> mAllUserList = new ArrayList<>();
    private final ArrayList<BSSGUser> mRecommendCreator = new ArrayList<>();
    /**
     * Processors can be several. initProcessor rejects a second entry with the same account name.
     */
    private final ArrayList<BSSGUser> mProcessor = new ArrayList<>();
    private final ArrayList<BSSGUser> mRecommendProcessor = new ArrayList<>();
    private ArrayList<BSSGMedia> mMediaList = new ArrayList<>();
    /**
     * Passed into mUploadParams. Nothing on this page adds to it.
     */
    private final ArrayList<BSSGMedia> mUploadFile = new ArrayList<>();
    /**
     * The base, extra and GM maps are filled from the game info file by parseSubmitData and handed
     * to both parameter objects.
     */
    private final HashMap<String, String> mBaseInfo = new HashMap<>();
    private final HashMap<String, String> mExtraInfo = new HashMap<>();
    private final HashMap<String, String> mGMInfo = new HashMap<>();
    /**
     * Attachment toggles from the config manager. mBugTransformParams gets its own copy of the
     * list, while mUploadParams gets this list.
     */
    private final ArrayList<BSSGToggleInfo> mAttachInfoToggleList = new ArrayList<>();
    private final ArrayList<BSSGTemplateInfo> mTemplateList = new ArrayList<>();
    /**
     * Recent bills that match known templates. Index 0 is treated as the latest and is used by
     * presetDefaultTemplate and replaceTemplateFieldByRecentTemplate.
     */
    private final List<BSSGTemplateInfo> mRecentTemplates = new ArrayList<>();
    /**
     * Assigned only inside the selectTemplate network callback, so it stays on the previous
     * template, or null, until the fields response arrives.
     */
    private BSSGTemplateInfo mCurrentTemplate;
    private BSSGTemplateFieldAdapter mTemplateInfoAdapter;
    private BSSGUploadParams mUploadParams;
    private BSSGBugTransformParams mBugTransformParams;
    /**
     * Field name to the last value the user entered or picked. It survives template switches, so
     * selecting another template with a same-named field refills it.
     */
    private final HashMap<String, String> mCacheTemplateFieldMap = new HashMap<>();

    /**
     * Time in milliseconds when the user pressed submit. onSubmitComplete reports the elapsed time
     * against it and the saved recent bill includes it.
     */
    private long mStart = 0;
    /**
     * Flipped by the mode button. It decides which panel is shown, what checkCondition checks,
     * which request onSubmit sends and what onSubmitComplete reports.
     */
    private boolean isBugTransformMode = false;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mOtherInfoView = findViewById(R.id.other_info_view);
        mCreatorListView = findViewById(R.id.creator_select_view);
        mProcessorListView = findViewById(R.id.processor_select_view);
        mBugTransformView = findViewById(R.id.bug_transform_view);
        mSubmitView = findViewById(R.id.submit_root);

        // The transform view asks the page to re-run checkCondition when its own parameters
        // change, so the submit button follows both panels.
        mBugTransformView.setParamsCheckCallback(this::checkCondition);

        findViewById(R.id.btn_mode).setOnClickListener(v -> {
            // XOR with true flips the flag, so each click moves between create mode and transform
            // mode.
            isBugTransformMode ^= true;
            mBugTransformView.setVisibility(isBugTransformMode ? VISIBLE : GONE);
            mSubmitView.setVisibility(isBugTransformMode ? GONE : VISIBLE);
            // Opens the bug search panel automatically only on entering transform mode with no bug
            // chosen yet, and only when the popup setting is on.
            if (isBugTransformMode && mBugTransformParams.getBug() == null && BSSGSPUtil.getKeyPopupBugPanelSelect()) {
                mBugTransformView.showSearchPanel();
            }
            BSSGMediaListView mediaListView = findViewById(R.id.media_list_view);
            mediaListView.refresh();
            mBugTransformView.refresh();
            // Any open template chooser is closed on either switch, because it belongs to the
            // create form.
            mTemplateSelectView.hide();
            TextView btnMode = findViewById(R.id.tv_mode);

            ((TextView)findViewById(R.id.title)).setText(isBugTransformMode ? R.string.bssg_title_transform_bug : R.string.bssg_title_create_bug);
            btnMode.setText(isBugTransformMode ? R.string.bssg_create_mode : R.string.bssg_transform_mode);
            ((TextView)findViewById(R.id.btn_submit)).setText(isBugTransformMode ? R.string.bssg_transform : R.string.bssg_submit);
            // Re-evaluated last, after the visible panel changes, because the two modes have
            // different completion rules.
            checkCondition();
        });

        // Order matters. initData builds mUploadParams, which initForm reads for the combine-title
        // state. initTemplateSelect assigns mTemplateSelectView, which the mode button and the
        // async template preset use later.
        initData();
        initForm();
        initTemplateSelect();
        initMediaList();
        findViewById(R.id.btn_back).setOnClickListener(v -> closePage());
        findViewById(R.id.btn_setting).setOnClickListener(v -> onSettingClick());
    }

    /**
     * The settings panel is told the current mode so it can show settings for that mode.
     */
    private void onSettingClick() {
        BSSGSettingPanel settingPanel = new BSSGSettingPanel(getContext(), isBugTransformMode);
        BSSGCoreService.getFloatViewManager().openPage(settingPanel);
    }

    private void initData() {
        try {
            // If the extra is missing or not a list, the cast or isEmpty throws. The catch then
            // logs and closes the page, but the rest of initData still runs.
            mMediaList = (ArrayList<BSSGMedia>) intent.getSerializableExtra(KEY_MEDIAS);
            // With no media the "add media" area is shown; otherwise the media strip is shown.
            findViewById(R.id.layout_add_media).setVisibility(mMediaList.isEmpty() ? VISIBLE : GONE);
            findViewById(R.id.layout_media).setVisibility(mMediaList.isEmpty() ? GONE : VISIBLE);
        } catch (Exception e) {
            BSSGLog.e(e);
            BSSGCoreService.getFloatViewManager().closePage(this);
        }

        // Loading stays visible, and submit stays disabled, until the recent-bill lookup finishes,
        // or until an empty template list closes the page.
        showLoading();

        BSSGCoreService.onSubmitPageOpen();

        mAttachInfoToggleList.addAll(BSSGConfigManager.Companion.getAttachInfoList());

        // The page's own lists and maps are passed in, not new ones. Combine title starts true.
        // Title, description and the referenced story start empty.
        mUploadParams = new BSSGUploadParams("", "", mCreator, mProcessor, mMediaList,
                mBaseInfo, mExtraInfo, mGMInfo, mAttachInfoToggleList,
                true, "", mUploadFile, null, "", "");

        mBugTransformParams = new BSSGBugTransformParams();
        mBugTransformParams.setMedias(mMediaList);
        mBugTransformParams.setBaseInfo(mBaseInfo);
        mBugTransformParams.setExtraInfo(mExtraInfo);
        mBugTransformParams.setGmInfo(mGMInfo);
        mBugTransformParams.setAttachInfoToggle(new ArrayList<>(mAttachInfoToggleList));

        // Loads in sequence: users first, then history users and the game info file, then
        // templates. Template selection resolves saved creator and processor names against the
        // user list, so it has to come after.
        BSSGCoreService.getNetworkAPIManager().getAllUser(allUsers -> {
            mAllUserList.clear();
            mAllUserList.addAll(allUsers);
            mBugTransformView.setData(mBugTransformParams, allUsers, mRecommendProcessor);

            parseHistoryUser();
            parseSubmitData();
            mCreatorListView.refresh();
            mProcessorListView.refresh();

            BSSGCoreService.getNetworkAPIManager().getAllTemplates(templates -> {
                mTemplateList.clear();
                mTemplateList.addAll(templates);
                // An empty template list cannot be used, so the page shows a toast, closes and
                // drops the loading indicator.
                if (!templates.isEmpty()) {
                    presetDefaultTemplate();
                } else {
                    BSSGUtil.showToast(R.string.bssg_get_template_failed);
                    BSSGCoreService.getFloatViewManager().closePage(this);
                    hideLoading();
                }
            });
        });
    }

    /**
     * Migrates recent bills first, then fetches recent bills for the loaded templates, then
     * chooses the starting template. The migration status is not checked.
     */
    private void presetDefaultTemplate() {
        BSSGRecentlyBillsManager.Companion.tryMigrateRecentlyBills(getContext(), status ->
                BSSGRecentlyBillsManager.Companion.getRecentlyBillsByTAPD(mTemplateList, recentlyBills -> {
                      hideLoading();
                      mRecentTemplates.clear();
                      mRecentTemplates.addAll(recentlyBills);
                      // With the popup setting on, the default template is preselected and the
                      // chooser opens on top of it. The false argument is passed where
                      // initTemplateSelect's button passes true.
                      if (BSSGSPUtil.getKeyPopupTemplatesSelect()) {
                          BSSGTemplateInfo defaultTemplate = getDefaultTemplate();
                          if (defaultTemplate != null) {
                              selectTemplate(defaultTemplate);
                          }
                          findViewById(R.id.scrollView).scrollTo(0, 0);
                          mTemplateSelectView.show(mTemplateList, mRecentTemplates, defaultTemplate, false);
                      } else {
                          // Without the popup, the choice is as follows. If the "no popup default"
                          // setting is on, use the default template. Otherwise use the latest
                          // recent bill, and fall back to the default only when there are no
                          // recent bills. For example, both settings off with recent bills [A, B]
                          // selects A.
                          BSSGTemplateInfo defaultTemplate = getDefaultTemplate();
                          if (BSSGSPUtil.getKeyNoPopupDefault()) {
                              if (defaultTemplate != null) {
                                  selectTemplate(defaultTemplate);
                              }
                          } else if (!recentlyBills.isEmpty()) {
                              selectTemplate(recentlyBills.get(0));
                          } else if (defaultTemplate != null) {
                              selectTemplate(defaultTemplate);
                          }
                      }
                }));
    }

    /**
     * Returns the first template flagged default. If none is flagged it returns the first
     * template, and null only for an empty list. For example, [X, Y(default), Z] gives Y and [X,
     * Y] gives X.
     */
    private BSSGTemplateInfo getDefaultTemplate() {
        for (BSSGTemplateInfo templateInfo : mTemplateList) {
            if (templateInfo.getDefault()) {
                return templateInfo;
            }
        }
        if (!mTemplateList.isEmpty()) {
            return mTemplateList.get(0);
        }
        return null;
    }

    /**
     * Stored history is a comma-separated list of display names. Each name is matched to the first
     * user with that display name, names with no match are skipped, and duplicates are added once.
     */
    private void parseHistoryUser() {
        String creator = BSSGSPUtil.getHistoryCreator();
        mRecommendCreator.clear();
        if (!TextUtils.isEmpty(creator)) {
            String[] creatorArr = creator.split(",");
            for (String s : creatorArr) {
                for (int j = 0; j < mAllUserList.size(); j++) {
                    if (mAllUserList.get(j).getDisplayName().equals(s)) {
                        BSSGUser bugUser = mAllUserList.get(j);
                        // Only the first matched history creator is preset, and only when no
                        // creator is set yet. For example, history "Ann,Bob" gives creator Ann and
                        // recommendations [Ann, Bob].
                        if (mCreator.isEmpty()) {
                            mCreator.add(bugUser);
                        }
                        if (!mRecommendCreator.contains(bugUser)) {
                            mRecommendCreator.add(bugUser);
                        }
                        break;
                    }
                }
            }
        }
        String processor = BSSGSPUtil.getHistoryProcessor();
        // Processor history only fills the recommendations. No processor is preselected here.
        mRecommendProcessor.clear();
        if (!TextUtils.isEmpty(processor)) {
            String[] processorArr = processor.split(",");
            for (String s : processorArr) {
                for (int j = 0; j < mAllUserList.size(); j++) {
                    if (mAllUserList.get(j).getDisplayName().equals(s)) {
                        BSSGUser bugUser = mAllUserList.get(j);
                        if (!mRecommendProcessor.contains(bugUser)) {
                            mRecommendProcessor.add(bugUser);
                        }
                        break;
                    }
                }
            }
        }
    }

    private void parseSubmitData() {
        // Reading the file runs on the shared executor. Only the final merge and refresh go to the
        // UI thread.
        BSSGUtil.commonExecutors.execute(() -> {
            // Returns with the maps left as they are when no game info path is configured.
            if (TextUtils.isEmpty(BSSGDirUtil.gameInfoFilePath)) {
                return;
            }
            File file = new File(BSSGDirUtil.gameInfoFilePath);
            long start = System.currentTimeMillis();
            // Wait up to 30 seconds for the game info file to appear
            while (!file.exists()) {
                long now = System.currentTimeMillis();
                // Gives up and leaves the maps untouched once 30 * 1000 = 30000 ms pass without
                // the file appearing.
                if (now - start > 30 * 1000) {
                    return;
                }
            }
            if (file.exists()) {
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    // The buffer is sized from the file length cast to int, and a single read call
                    // fills it.
                    byte[] bytes = new byte[(int) file.length()];
                    inputStream.read(bytes);
                    inputStream.close();

                    String dataStr = new String(bytes, Charset.defaultCharset());
                    JSONObject json = new JSONObject(dataStr);

                    // Each of the three arrays holds {key, value} objects. A missing array leaves
                    // its map empty after the clear, and a repeated key keeps its last value.
                    JSONArray baseInfo = json.optJSONArray("base_info");
                    mBaseInfo.clear();
                    if (baseInfo != null) {
                        for (int i = 0; i < baseInfo.length(); i++) {
                            JSONObject obj = baseInfo.getJSONObject(i);
                            String key = obj.optString("key");
                            String value = obj.optString("value");
                            mBaseInfo.put(key, value);
                        }
                    }
                    // Added after the parsed base entries, so this constant entry replaces any
                    // file entry with the same key.
                    mBaseInfo.put("提单助手SDK版本", "4.0.0.25082057");

                    JSONArray extraInfo = json.optJSONArray("extra_info");
                    mExtraInfo.clear();
                    if (extraInfo != null) {
                        for (int i = 0; i < extraInfo.length(); i++) {
                            JSONObject obj = extraInfo.getJSONObject(i);
                            String key = obj.optString("key");
                            String value = obj.optString("value");
                            mExtraInfo.put(key, value);
                        }
                    }

                    // The GM map is read from the "ffgm_info" array.
                    JSONArray ggmInfo = json.optJSONArray("ffgm_info");
                    mGMInfo.clear();
                    if (ggmInfo != null) {
                        for (int i = 0; i < ggmInfo.length(); i++) {
                            JSONObject obj = ggmInfo.getJSONObject(i);
                            String key = obj.optString("key");
                            String value = obj.optString("value");
                            mGMInfo.put(key, value);
                        }
                    }

                    ArrayList<BSSGUser> recommendUsers = new ArrayList<>();
                    JSONArray recommendUser = json.optJSONArray("recommend_user");
                    if (recommendUser != null) {
                        for (int i = 0; i < recommendUser.length(); i++) {
                            JSONObject obj = recommendUser.getJSONObject(i);
                            String user = obj.optString("user");
                            String name = obj.optString("name");
                            String displayName = obj.optString("displayName");
                            // A recommended user needs both a non-empty account and a non-empty
                            // name. displayName is optional and is applied only when present.
                            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(name)) {
                                BSSGUser bugUser = new BSSGUser(name, user);
                                if (!TextUtils.isEmpty(displayName)) {
                                    bugUser.setDisplayName(displayName);
                                }
                                recommendUsers.add(bugUser);
                            }
                        }
                    }

                    // Recommendations are merged and views are refreshed on the UI thread, since
                    // this block runs on the executor.
                    BSSGUtil.runOnUiThread(() -> {
                        // Merged into the processor recommendations, skipping users already in the
                        // list. These users are not looked up in mAllUserList.
                        for (BSSGUser bugUser : recommendUsers) {
                            if (!mRecommendProcessor.contains(bugUser)) {
                                mRecommendProcessor.add(bugUser);
                            }
                        }
                        mCreatorListView.refresh();
                        mProcessorListView.refresh();
                        if (mOtherInfoView != null) {
                            mOtherInfoView.refresh();
                        }
                        mBugTransformView.refreshOtherInfo();
                    });

                } catch (Exception e) {
                    BSSGLog.e(e);
                }
            }
        });
    }

    /**
     * Sets up the template chooser and the step-2 label, whose fourth character (index 3 up to 4)
     * is drawn in red.
     */
    private void initTemplateSelect() {
        mTemplateSelectView = findViewById(R.id.template_select_view);
        TextView tv2 = findViewById(R.id.tv_step2);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getContext().getString(R.string.bssg_input_params));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F76060"));
        builder.setSpan(colorSpan, 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv2.setText(builder);

        // Picking a template closes the chooser before loading the chosen one. The hide flag from
        // the callback is not used.
        mTemplateSelectView.setCallback((hide, chosen) -> {
            mTemplateSelectView.hide();
            selectTemplate(chosen);
        });
        // Scrolls the form to the top so the chooser opens in view, with the current template
        // marked.
        findViewById(R.id.submit_btn_template).setOnClickListener(v -> {
            findViewById(R.id.scrollView).scrollTo(0, 0);
            mTemplateSelectView.show(mTemplateList, mRecentTemplates, mCurrentTemplate, true);
        });
    }

    private void initMediaList() {
        try {
            BSSGMediaListView mediaListView = findViewById(R.id.media_list_view);
            // Any failure while binding the media list closes the page instead of showing a broken
            // list.
            mediaListView.setData(mMediaList);
        } catch (Exception e) {
            BSSGLog.e(e);
            BSSGCoreService.getFloatViewManager().closePage(this);
        }
    }

    private void addTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Only the final text matters, so every title or description edit triggers a new
            // readiness check.
            @Override
            public void afterTextChanged(Editable s) {
                checkCondition();
            }
        });
    }

    private void initForm() {
        EditText titleEdit = findViewById(R.id.et_title);
        EditText descEdit = findViewById(R.id.et_desc);
        BSSGSwitch combineTitleSwitch = findViewById(R.id.sc_combine_title);
        View submitBtn = findViewById(R.id.btn_submit);
        View templateSelectView = findViewById(R.id.template_select_view);
        // With a navigation bar present, the submit area, submit button, template chooser and
        // transform view get a right margin so they sit clear of it. The submit area's margin is
        // the bar height less 26 dp.
        if (BSSGUtil.getNavigationBarHeight() > 0) {
            BSSGUtil.setMarginRight(mSubmitView, BSSGUtil.getNavigationBarHeight() - BSSGUtil.dpToPx(26));
            BSSGUtil.setMarginRight(submitBtn, BSSGUtil.getNavigationBarHeight());
            BSSGUtil.setMarginRight(templateSelectView, BSSGUtil.getNavigationBarHeight());
            BSSGUtil.setMarginRight(mBugTransformView, BSSGUtil.getNavigationBarHeight());
        }

        // The switch and the field layout start from mUploadParams, which initData created with
        // combine title true.
        boolean isCombineTitle = mUploadParams.getCombineTitle();
        combineTitleSwitch.setChecked(isCombineTitle);
        handleCombineTitle(isCombineTitle);
        combineTitleSwitch.setOnCheckedListener(isChecked -> {
            mUploadParams.setCombineTitle(isChecked);
            handleCombineTitle(isChecked);
        });
        // Tapping anywhere on the row toggles the switch by setting the opposite of its current
        // state.
        findViewById(R.id.layout_combine_title).setOnClickListener(v -> {
            combineTitleSwitch.setChecked(!combineTitleSwitch.getIsChecked());
        });

        submitBtn.setOnClickListener(v -> onSubmit());

        // View.setOnScrollChangeListener exists from API 23 (M), so older devices do not clear the
        // title focus on scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((NestedScrollView) findViewById(R.id.scrollView)).setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                titleEdit.clearFocus();
            });
        }
        addTextChangeListener(titleEdit);
        addTextChangeListener(descEdit);
        titleEdit.setOnTouchListener((v, event) -> {
            // Only a title longer than two lines scrolls inside itself. While a finger is down or
            // moving, the parent scroll view is told not to take the gesture, and it is released
            // on finger up.
            if (titleEdit.getLineCount() > 2) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // Returning false lets the EditText still handle the touch for cursor placement and
            // scrolling.
            return false;
        });

        initCreator();
        initProcessor();
        initRefStory();
        // The other-info view gets the base info map, which parseSubmitData fills later and then
        // refreshes.
        mOtherInfoView.setData(mBaseInfo);
        initAttachInfoToggle();
        initTemplateInfo();
        // Clears focus last, after the listeners and sub-sections are set up, so the title does
        // not start focused.
        titleEdit.clearFocus();
    }

    private void initRefStory() {
        View addView = findViewById(R.id.btn_add_ref_story);
        View layoutView = findViewById(R.id.layout_ref_story);
        View deleteView = findViewById(R.id.btn_remove_ref_story);
        // Opens the story search panel with this page as listener. The choice comes back through
        // onSelect(BSSGStoryInfo).
        addView.setOnClickListener(v -> {
            BSSGSearchStoryPanel searchStoryPanel = new BSSGSearchStoryPanel(getContext(), this);
            BSSGCoreService.getFloatViewManager().openPage(searchStoryPanel);
        });
        // Tapping the shown story row acts like the remove button.
        layoutView.setOnClickListener(v -> deleteView.performClick());
        // Removing hides the row, shows the add button again and clears both story id and name in
        // the upload params.
        deleteView.setOnClickListener(v -> {
            findViewById(R.id.layout_ref_story).setVisibility(GONE);
            findViewById(R.id.btn_add_ref_story).setVisibility(VISIBLE);
            mUploadParams.setRefStoryId("");
            mUploadParams.setRefStoryName("");
        });
    }

    private void handleCombineTitle(boolean isCombine) {
        View descContainer = findViewById(R.id.desc_container);
        // Combining hides the title box and moves its text into the description box. The old
        // description is kept in the box's tag so it can come back.
        if (isCombine) {
            findViewById(R.id.label_title).setVisibility(GONE);
            findViewById(R.id.label_desc).setVisibility(GONE);
            findViewById(R.id.et_title).setVisibility(GONE);

            EditText titleEdit = findViewById(R.id.et_title);
            EditText descEdit = findViewById(R.id.et_desc);
            // The tag must be saved before setText, which overwrites the description.
            descEdit.setTag(descEdit.getText().toString());
            descEdit.setText(titleEdit.getText());
            descEdit.setHint(R.string.bssg_input_title_desc_hint);
            descEdit.setBackground(null);
            descContainer.setBackgroundResource(R.drawable.bssg_bg_title_edit_combined);
            descEdit.setPadding(0, BSSGUtil.dpToPx(5), 0, BSSGUtil.dpToPx(5));
            titleEdit.setPadding(0, BSSGUtil.dpToPx(5), 0, BSSGUtil.dpToPx(5));
            ((ViewGroup.MarginLayoutParams) descEdit.getLayoutParams()).setMargins(BSSGUtil.dpToPx(10), BSSGUtil.dpToPx(5), BSSGUtil.dpToPx(10), BSSGUtil.dpToPx(5));
        } else {
            findViewById(R.id.label_title).setVisibility(VISIBLE);
            findViewById(R.id.label_desc).setVisibility(VISIBLE);
            findViewById(R.id.et_title).setVisibility(VISIBLE);

            // Splitting copies the combined text into the title and restores the stashed
            // description if there is one. For example, title "Crash" with description "Steps"
            // combines to "Crash" (tag "Steps"). If that is edited to "Crash on load", splitting
            // gives title "Crash on load" and description "Steps".
            EditText titleEdit = findViewById(R.id.et_title);
            EditText descEdit = findViewById(R.id.et_desc);
            descEdit.setHint(R.string.bssg_input_desc_hint);
            titleEdit.setText(String.valueOf(descEdit.getText()));
            Object descText = descEdit.getTag();
            if (descText instanceof String) {
                descEdit.setText(descText.toString());
            }
            descContainer.setBackgroundResource(R.drawable.bssg_bg_create_bug_item);
            descEdit.setBackgroundResource(R.drawable.bssg_bg_title_edit);
            descEdit.setPadding(BSSGUtil.dpToPx(10), BSSGUtil.dpToPx(5), BSSGUtil.dpToPx(10), BSSGUtil.dpToPx(5));
            titleEdit.setPadding(BSSGUtil.dpToPx(10), BSSGUtil.dpToPx(5), BSSGUtil.dpToPx(10), BSSGUtil.dpToPx(5));
            ((ViewGroup.MarginLayoutParams) descEdit.getLayoutParams()).setMargins(BSSGUtil.dpToPx(10), BSSGUtil.dpToPx(6), BSSGUtil.dpToPx(10), BSSGUtil.dpToPx(12));
        }
    }

    /**
     * Recomputes the two step checkmarks and whether submit is enabled from the current mode's
     * state. This is the only place that turns submit on from form content.
     */
    private void checkCondition() {
        CheckBox cb1 = findViewById(R.id.cb_step1);
        boolean isStep2Finish;
        if (isBugTransformMode) {
            cb1.setText(R.string.bssg_choose_bug_hint);
            cb1.setChecked(mBugTransformParams.getBug() != null);
            // Transform mode is complete only with a chosen bug, a target status key, a non-empty
            // comment and at least one processor.
            isStep2Finish = mBugTransformParams.getBug() != null
                    && !TextUtils.isEmpty(mBugTransformParams.getNewStatusKey()) && !TextUtils.isEmpty(mBugTransformParams.getComment())
                    && !mBugTransformParams.getProcessor().isEmpty();
        } else {
            cb1.setText(R.string.bssg_choose_template);
            EditText titleEdit = findViewById(R.id.et_title);
            EditText descEdit = findViewById(R.id.et_desc);
            String title = String.valueOf(titleEdit.getText());
            String desc = String.valueOf(descEdit.getText());
            // With no template the required-field check counts as passed. Step 1 then stays
            // unchecked, but that does not block step 2.
            boolean requireSelected = mCurrentTemplate != null ? mCurrentTemplate.isRequireSelected() : true;
            cb1.setChecked(mCurrentTemplate != null);
            // Combined mode needs only the description. Split mode needs both title and
            // description. For example, split mode with title "A" and an empty description is not
            // complete.
            boolean textFilled = mUploadParams.getCombineTitle() ? !TextUtils.isEmpty(desc) : !TextUtils.isEmpty(desc) && !TextUtils.isEmpty(title);
            boolean usersChosen = !mCreator.isEmpty() && !mProcessor.isEmpty();
            isStep2Finish = textFilled && usersChosen && requireSelected;
        }

        CheckBox cb2 = findViewById(R.id.cb_step2);
        TextView tv2 = findViewById(R.id.tv_step2);
        cb2.setChecked(isStep2Finish);
        tv2.setSelected(isStep2Finish);
        // The submit button is enabled exactly when step 2 is complete, whatever showLoading set
        // earlier.
        findViewById(R.id.btn_submit).setEnabled(isStep2Finish);
    }

    private void initAttachInfoToggle() {
        BSSGToggleListView toggleListView = findViewById(R.id.attach_info_view);
        toggleListView.setData(mAttachInfoToggleList, true);
        toggleListView.setOnToggleClickListener(toggleInfo -> {
            // Only the log and ABC toggles are saved to preferences here. Other toggles change
            // only in their in-memory list.
            if (Objects.equals(toggleInfo.getKey(), BSSGToggleInfo.KEY_LOG)) {
                BSSGSPUtil.setLogToggle(toggleInfo.isChecked());
            } else if (Objects.equals(toggleInfo.getKey(), BSSGToggleInfo.KEY_ABC)) {
                BSSGSPUtil.setABCToggle(toggleInfo.isChecked());
            }
        });
    }

    private void initTemplateInfo() {
        mTemplateInfoAdapter = new BSSGTemplateFieldAdapter();
        mTemplateInfoAdapter.setHandler(this);
        RecyclerView recyclerView = findViewById(R.id.template_info_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mTemplateInfoAdapter);
    }

    /**
     * Matches by account name, not display name, and returns the first match or null.
     */
    private BSSGUser findUser(String userName) {
        for (BSSGUser user : mAllUserList) {
            if (user.getUser().equals(userName)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Copies a value onto each field whose name is in the map. Absent names and empty values leave
     * the field's current value alone.
     */
    private void replaceTemplateFiled(List<BSSGTemplateFieldInfo> fieldInfoList, Map<String, String> maps) {
        for (BSSGTemplateFieldInfo info : fieldInfoList) {
            String value = maps.get(info.getField().getName());
            if (value != null && !TextUtils.isEmpty(value)) {
                info.setValue(value);
            }
        }
    }

    /**
     * Applies a template's saved bill data. Title, description and story fall back to the current
     * upload params when missing, and combine title falls back to true.
     */
    private void replaceTemplateFieldByTemplate(BSSGTemplateInfo templateInfo) {
        JSONObject saveInfo = templateInfo.getSaveInfo();
        if (saveInfo != null) {
            String title = saveInfo.optString("title", mUploadParams.getTitle());
            String desc = saveInfo.optString("desc", mUploadParams.getDesc());
            String refStoryId = saveInfo.optString("refStoryId", mUploadParams.getRefStoryId());
            String refStoryName = saveInfo.optString("refStoryName", mUploadParams.getRefStoryName());
            JSONArray creator = saveInfo.optJSONArray("creator");
            JSONArray processor = saveInfo.optJSONArray("processor");
            boolean combineTitle = saveInfo.optBoolean("combineTitle", true);
            mUploadParams.setTitle(title);
            mUploadParams.setCombineTitle(combineTitle);
            ((BSSGSwitch)findViewById(R.id.sc_combine_title)).setChecked(combineTitle);
            mUploadParams.setDesc(desc);
            mUploadParams.setRefStoryId(refStoryId);
            mUploadParams.setRefStoryName(refStoryName);
            JSONArray attachInfoToggle = saveInfo.optJSONArray("attachInfoToggle");
            boolean uploadLog = saveInfo.optBoolean("uploadLog", mUploadParams.getUploadLog());
            boolean uploadABC = saveInfo.optBoolean("uploadABC", mUploadParams.getUploadABC());
            // A saved toggle array is matched by key. Without one, the older uploadLog and
            // uploadABC flags set the toggles with those keys. Toggles not mentioned keep their
            // state.
            for (BSSGToggleInfo info : mAttachInfoToggleList) {
                if (attachInfoToggle != null) {
                    for (int j = 0; j < attachInfoToggle.length(); j++) {
                        JSONObject obj = attachInfoToggle.optJSONObject(j);
                        if (obj != null) {
                            String key = obj.optString("key");
                            boolean isChecked = obj.optBoolean("isChecked");
                            if (info.getKey().equals(key)) {
                                info.setChecked(isChecked);
                            }
                        }
                    }
                } else {
                    if (info.getKey().equals("uploadLog")) {
                        info.setChecked(uploadLog);
                    }
                    if (info.getKey().equals("uploadABC")) {
                        info.setChecked(uploadABC);
                    }
                }
            }
            ((BSSGToggleListView)findViewById(R.id.attach_info_view)).refresh();
            EditText titleEdit = findViewById(R.id.et_title);
            EditText descEdit = findViewById(R.id.et_desc);
            titleEdit.setText(title);
            // The description is set only when it differs from the title or combined mode is on.
            // In split mode, a saved title equal to the description leaves the description box
            // unchanged.
            if (!title.equals(desc) || mUploadParams.getCombineTitle()) {
                descEdit.setText(desc);
            }
            TextView refStoryView = findViewById(R.id.tv_ref_story_name);
            if (!TextUtils.isEmpty(refStoryId)) {
                // The story row shows id and name separated by two spaces. An empty id shows the
                // add button instead.
                String refStoryText = refStoryId + "  " + refStoryName;
                findViewById(R.id.layout_ref_story).setVisibility(VISIBLE);
                findViewById(R.id.btn_add_ref_story).setVisibility(GONE);
                refStoryView.setText(refStoryText);
            } else {
                findViewById(R.id.layout_ref_story).setVisibility(GONE);
                findViewById(R.id.btn_add_ref_story).setVisibility(VISIBLE);
            }
            // Saved creator and processor account names replace the current lists only when at
            // least one name resolves. Unresolved names are dropped, and an all-unknown list
            // leaves the lists untouched.
            if (creator != null) {
                ArrayList<BSSGUser> tempCreator = new ArrayList<>();
                for (int j = 0; j < creator.length(); j++) {
                    BSSGUser user = findUser(creator.optString(j));
                    if (user != null) {
                        tempCreator.add(user);
                    }
                }
                if (!tempCreator.isEmpty()) {
                    mCreator.clear();
                    mCreator.addAll(tempCreator);
                    mCreatorListView.refresh();
                }
            }
            if (processor != null) {
                ArrayList<BSSGUser> tempProcessor = new ArrayList<>();
                for (int j = 0; j < processor.length(); j++) {
                    BSSGUser user = findUser(processor.optString(j));
                    if (user != null) {
                        tempProcessor.add(user);
                    }
                }
                if (!tempProcessor.isEmpty()) {
                    mProcessor.clear();
                    mProcessor.addAll(tempProcessor);
                    mProcessorListView.refresh();
                }
            }
            // Saved template field values, keyed by field name, overwrite the fields. Entries with
            // an empty key or value are skipped.
            JSONObject templateInfoJson = saveInfo.optJSONObject("templateInfo");
            if (templateInfoJson != null) {
                JSONArray fields = templateInfoJson.optJSONArray("fields");
                if (fields != null) {
                    Map<String, String> maps = new HashMap<>();
                    for (int j = 0; j < fields.length(); j++) {
                        JSONObject obj = fields.optJSONObject(j);
                        if (obj != null) {
                            String filedName = obj.optString("key");
                            String fieldValue = obj.optString("value");
                            if (!TextUtils.isEmpty(filedName) && !TextUtils.isEmpty(fieldValue)) {
                                maps.put(filedName, fieldValue);
                            }
                        }
                    }
                    replaceTemplateFiled(templateInfo.getFields(), maps);
                }
            }
        }
    }

    /**
     * Applies only when the selected template has no saved data and a recent bill exists. Users
     * and the referenced story then come from the latest recent bill.
     */
    private void replaceTemplateFieldByRecentTemplate(BSSGTemplateInfo templateInfo) {
        if (templateInfo.getSaveInfo() == null && !mRecentTemplates.isEmpty()) {
            BSSGTemplateInfo historyInfo = mRecentTemplates.get(0);
            JSONObject saveInfo = historyInfo.getSaveInfo();
            if (saveInfo != null) {
                JSONArray creator = saveInfo.optJSONArray("creator");
                JSONArray processor = saveInfo.optJSONArray("processor");
                if (creator != null) {
                    ArrayList<BSSGUser> tempCreator = new ArrayList<>();
                    for (int j = 0; j < creator.length(); j++) {
                        BSSGUser user = findUser(creator.optString(j));
                        if (user != null) {
                            tempCreator.add(user);
                        }
                    }
                    if (!tempCreator.isEmpty()) {
                        mCreator.clear();
                        mCreator.addAll(tempCreator);
                        mCreatorListView.refresh();
                    }
                }
                if (processor != null) {
                    ArrayList<BSSGUser> tempProcessor = new ArrayList<>();
                    for (int j = 0; j < processor.length(); j++) {
                        BSSGUser user = findUser(processor.optString(j));
                        if (user != null) {
                            tempProcessor.add(user);
                        }
                    }
                    if (!tempProcessor.isEmpty()) {
                        mProcessor.clear();
                        mProcessor.addAll(tempProcessor);
                        mProcessorListView.refresh();
                    }
                }
            }
            // Copied whenever this branch runs, even when the recent bill has no story, which
            // clears the story on both the template and the params.
            templateInfo.setRefStoryId(historyInfo.getRefStoryId());
            templateInfo.setRefStoryName(historyInfo.getRefStoryName());
            mUploadParams.setRefStoryId(historyInfo.getRefStoryId());
            mUploadParams.setRefStoryName(historyInfo.getRefStoryName());
        }
    }

    /**
     * Replaces the template's fields with the server's list. Creator and processor come from
     * semicolon-separated account strings. For example, "ann;bob;" splits to ann and bob, because
     * split drops trailing empty parts.
     */
    private void replaceTemplateFieldByNetwork(BSSGTemplateInfo templateInfo, BSSGTemplateFieldsResult fieldsResult) {
        templateInfo.getFields().clear();
        templateInfo.getFields().addAll(fieldsResult.getFieldInfo());
        String reporter = fieldsResult.getReporter();
        String[] reportArr = reporter.split(";");
        ArrayList<BSSGUser> reporterUser = new ArrayList<>();
        for (String s : reportArr) {
            BSSGUser user = findUser(s);
            if (user != null) {
                reporterUser.add(user);
            }
        }
        // Lists are replaced only when at least one account resolves, so unknown names keep the
        // current selection.
        if (!reporterUser.isEmpty()) {
            mCreator.clear();
            mCreator.addAll(reporterUser);
            mCreatorListView.refresh();
        }

        String processor = fieldsResult.getCurrentOwner();
        String[] processArr = processor.split(";");
        ArrayList<BSSGUser> processorUser = new ArrayList<>();
        for (String s : processArr) {
            BSSGUser user = findUser(s);
            if (user != null) {
                processorUser.add(user);
            }
        }
        if (!processorUser.isEmpty()) {
            mProcessor.clear();
            mProcessor.addAll(processorUser);
            mProcessorListView.refresh();
        }
    }

    /**
     * Reapplies values the user entered for same-named fields on earlier templates. Cleared fields
     * were cached as empty, and replaceTemplateFiled skips empty values.
     */
    private void replaceTemplateFieldByCache(BSSGTemplateInfo templateInfo) {
        replaceTemplateFiled(templateInfo.getFields(), mCacheTemplateFieldMap);
    }

    /**
     * Fetches the template's fields and fills the form from the response. The header and section
     * visibility below are updated at once, before that response arrives.
     */
    private void selectTemplate(BSSGTemplateInfo templateInfo) {
        if (templateInfo == null) {
            return;
        }
        BSSGCoreService.getNetworkAPIManager().getTemplatesFields(templateInfo.getId(), fieldsInfo -> {
            // Order sets priority: server defaults, then cached edits, then the template's saved
            // data, then the latest recent bill (only when there is no saved data). Each later
            // step overrides the earlier ones.
            replaceTemplateFieldByNetwork(templateInfo, fieldsInfo);
            replaceTemplateFieldByCache(templateInfo);
            replaceTemplateFieldByTemplate(templateInfo);
            replaceTemplateFieldByRecentTemplate(templateInfo);
            TextView titleEdit = findViewById(R.id.et_title);
            TextView descEdit = findViewById(R.id.et_desc);
            mCurrentTemplate = templateInfo;
            mTemplateInfoAdapter.setData(templateInfo.getFields());
            // The bill title and description of the template are applied after the replace steps,
            // so they win over saved title and description text put in the boxes above.
            titleEdit.setText(templateInfo.getBillTitle());
            if (!templateInfo.getBillTitle().equals(templateInfo.getBillDesc()) || mUploadParams.getCombineTitle()) {
                descEdit.setText(templateInfo.getBillDesc());
            }
            // A server-provided title, parsed as HTML, replaces the title, and also the
            // description in combined mode, but only for templates without saved data.
            if (!TextUtils.isEmpty(fieldsInfo.getTitle()) && templateInfo.getSaveInfo() == null) {
                titleEdit.setText(Html.fromHtml(fieldsInfo.getTitle()));
                if (mUploadParams.getCombineTitle()) {
                    descEdit.setText(Html.fromHtml(fieldsInfo.getTitle()));
                }
            }
            if (!TextUtils.isEmpty(templateInfo.getRefStoryId())) {
                TextView refStory = findViewById(R.id.tv_ref_story_name);
                String idName = templateInfo.getRefStoryId() + "  " + templateInfo.getRefStoryName();
                findViewById(R.id.layout_ref_story).setVisibility(VISIBLE);
                findViewById(R.id.btn_add_ref_story).setVisibility(GONE);
                refStory.setText(idName);
            } else {
                findViewById(R.id.layout_ref_story).setVisibility(GONE);
                findViewById(R.id.btn_add_ref_story).setVisibility(VISIBLE);
            }
            // Rechecked once the new template's required-field state and users are in place.
            checkCondition();
            BSSGLog.i(TAG, "select template id=" + templateInfo.getId() + " name=" + templateInfo.getName());
            for (BSSGTemplateFieldInfo fieldInfo : templateInfo.getFields()) {
                BSSGLog.i(TAG, "filedName=" + fieldInfo.getField().getName() + " filedLabel=" + fieldInfo.getField().getLabel() + " fieldValue=" + fieldInfo.getValue() + " required=" + fieldInfo.getRequired());
            }
        });

        TextView templateName = findViewById(R.id.submit_tv_template_name);
        // The header shows the bill title if the template has one, otherwise the template name.
        String title = !TextUtils.isEmpty(templateInfo.getBillTitle()) ? templateInfo.getBillTitle() : templateInfo.getName();
        templateName.setText(title);
        templateName.setVisibility(View.VISIBLE);

        findViewById(R.id.tv_template_hint).setVisibility(GONE);
        findViewById(R.id.template_info_header).setVisibility(VISIBLE);
        findViewById(R.id.template_info_list).setVisibility(VISIBLE);
        findViewById(R.id.ref_story_header).setVisibility(VISIBLE);
        findViewById(R.id.ref_story_container).setVisibility(VISIBLE);
        findViewById(R.id.creator_select_view).setVisibility(VISIBLE);
        findViewById(R.id.processor_select_view).setVisibility(VISIBLE);
        findViewById(R.id.desc_header).setVisibility(VISIBLE);
        findViewById(R.id.desc_container).setVisibility(VISIBLE);
        findViewById(R.id.attach_info_view).setVisibility(VISIBLE);
        findViewById(R.id.other_info_view).setVisibility(VISIBLE);

        mTemplateSelectView.setCurrentTemplateName(title);
    }

    /**
     * The creator list allows one user. Its add button stays hidden and selecting replaces the
     * current creator.
     */
    private void initCreator() {
        mCreatorListView.setAddButtonVisible(false);
        mCreatorListView.setData(BSSGUtil.getString(R.string.bssg_creator), BSSGUtil.getString(R.string.bssg_click_add_creator),
                mAllUserList, mCreator, mRecommendCreator);
        mCreatorListView.setUserSelectListener(new BSSGDefaultOnUserSelectListener() {
            @Override
            public void onSelect(BSSGUser user) {
                // Clears before adding so the list keeps one creator. The user is also saved to
                // history and put at the front of the recommendations if not already there.
                mCreator.clear();
                mCreator.add(user);
                BSSGSPUtil.addHistoryCreator(user);
                if (!mRecommendCreator.contains(user)) {
                    mRecommendCreator.add(0, user);
                }
                checkCondition();
                mCreatorListView.refresh();
            }

            @Override
            public void onHistoryUserSelect(BSSGUser user) {
                HashMap<String, String> reportData = new HashMap<>();
                reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "QuickInputFrom", "提单人");
                BSSGReportUtil.report(new BSSGReportEvent("QuickInput", reportData));
                onSelect(user);
            }

            @Override
            public void onRemove(BSSGUser user) {
                mCreator.clear();
                checkCondition();
                mCreatorListView.refresh();
            }
        });
    }

    private void initProcessor() {
        mProcessorListView.setData(BSSGUtil.getString(R.string.bssg_processor), BSSGUtil.getString(R.string.bssg_click_add_processor),
                mAllUserList, mProcessor, mRecommendProcessor);
        mProcessorListView.setUserSelectListener(new IBSSGOnUserSelectListener() {
            @Override
            public void onSelect(BSSGUser user) {
                // Duplicates are found by account name, so a second object for the same account is
                // rejected with a toast.
                for (BSSGUser tempUser : mProcessor) {
                    if (tempUser.getUser().equals(user.getUser())) {
                        BSSGUtil.showToast(R.string.bssg_repeat_user_tips);
                        return;
                    }
                }
                mProcessor.add(user);
                BSSGSPUtil.addHistoryProcessor(user);
                // Remove then add at index 0 moves the user to the front of the recommendations
                // without duplicating it.
                mRecommendProcessor.remove(user);
                mRecommendProcessor.add(0, user);
                checkCondition();
                mProcessorListView.refresh();
                // The add button appears once at least one processor is chosen and hides again
                // when the last one is removed.
                if (!mProcessor.isEmpty()) {
                    mProcessorListView.setAddButtonVisible(true);
                }
            }

            @Override
            public void onHistoryUserSelect(BSSGUser user) {
                HashMap<String, String> reportData = new HashMap<>();
                reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "QuickInputFrom", "处理人");
                BSSGReportUtil.report(new BSSGReportEvent("QuickInput", reportData));
                onSelect(user);
            }

            @Override
            public void onRemove(BSSGUser user) {
                // The removed user is found with indexOf, so it must be equal to an entry in the
                // list. An unknown user is ignored.
                int index = mProcessor.indexOf(user);
                if (index == -1) {
                    return;
                }
                mProcessor.remove(index);
                checkCondition();
                mProcessorListView.refresh();
                mProcessorListView.setAddButtonVisible(!mProcessor.isEmpty());
            }
        });
    }

    /**
     * Disables submit while loading. hideLoading does not re-enable it, so callers or
     * checkCondition must.
     */
    private void showLoading() {
        findViewById(R.id.btn_submit).setEnabled(false);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Builds a title from combined text. Text with a newline gives its first line, uncapped.
     * Otherwise text over 120 characters is cut to 120 plus "...". For example, "a\nb" gives "a",
     * and a 150-character line gives its first 120 characters and "...".
     */
    private String splitTitle(String inputStr) {
        if (inputStr.contains("\n")) {
            return inputStr.substring(0, inputStr.indexOf("\n"));
        } else if (inputStr.length() > 120) {
            return inputStr.subSequence(0, 120) + "...";
        }
        return inputStr;
    }

    private void onSubmit() {
        // The start time is recorded before sending so the reported cost covers the whole submit.
        mStart = System.currentTimeMillis();
        showLoading();
        findViewById(R.id.btn_submit).setEnabled(false);
        if (isBugTransformMode) {
            // Transform mode sends the transform params. Success and failure both hide loading and
            // re-enable submit, and failure also shows the server message.
            BSSGCoreService.getNetworkAPIManager().transformBug(mBugTransformParams, new IBSSGNetworkResponseCallback() {
                @Override
                public void onSuccess(JSONObject body) {
                    hideLoading();
                    findViewById(R.id.btn_submit).setEnabled(true);
                }

                @Override
                public void onFailed(String msg) {
                    hideLoading();
                    findViewById(R.id.btn_submit).setEnabled(true);
                    BSSGUtil.showToast(msg);
                }
            });
        } else {
            EditText titleEdit = findViewById(R.id.et_title);
            EditText descEdit = findViewById(R.id.et_desc);
            // HTML4 entities in the description are unescaped before it is used as the description
            // and split into a title.
            String descStr = BSSGStringEscapeUtils.unescapeHtml4(String.valueOf(descEdit.getText()));
            String title = mUploadParams.getCombineTitle() ? splitTitle(descStr) : titleEdit.getText().toString();
            // Submitting stops with a toast when the title is empty. In combined mode this
            // includes a description that starts with a newline.
            if (TextUtils.isEmpty(title)) {
                BSSGUtil.showToast(R.string.bssg_title_hint);
                hideLoading();
                findViewById(R.id.btn_submit).setEnabled(true);
                return;
            }

            mUploadParams.setTitle(title);
            mUploadParams.setDesc(descStr);
            mUploadParams.setTemplateInfo(mCurrentTemplate);
            showLoading();
            // The bill is saved to recent bills, with the submit start time, before the create
            // request is sent, whatever the request's result.
            BSSGRecentlyBillsManager.Companion.saveRecentlyBillToTAPD(getContext(), mUploadParams.getSaveJson(mStart));
            BSSGCoreService.getNetworkAPIManager().createBug(mUploadParams, new IBSSGNetworkResponseCallback() {
                @Override
                public void onSuccess(JSONObject body) {
                }

                @Override
                public void onFailed(String msg) {
                    hideLoading();
                    findViewById(R.id.btn_submit).setEnabled(true);
                    BSSGUtil.showToast(msg);
                }
            });
        }
    }

    /**
     * Runs through mHandler. It reports submit statistics, shows a success toast and closes the
     * page one second later.
     */
    public void onSubmitComplete(String bugId, List<BSSGMedia> medias) {
        mHandler.post(() -> {
            hideLoading();
            HashMap<String, String> reportData = new HashMap<>();
            int screenshotCount = 0;
            long screenshotSize = 0;
            long recordSize = 0;
            long logSize = 0;
            int recordCount = 0;
            // Counts screenshots and recordings in the sent media for the current mode and sums
            // their sizes.
            List<BSSGMedia> uploadMedias = isBugTransformMode ? mBugTransformParams.getMedias() : mUploadParams.getMedias();
            for (BSSGMedia media : uploadMedias) {
                // type 0: screenshot, type 1: screen recording
                if (media.getType() == BSSGMedia.TYPE_IMAGE) {
                    screenshotCount++;
                    screenshotSize += BSSGUtil.getUriSize(media.getUri());
                }
                if (media.getType() == BSSGMedia.TYPE_VIDEO) {
                    recordCount++;
                    recordSize += BSSGUtil.getUriSize(media.getUri());
                }
            }
            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "SubmitScreenshotTotalCount", String.valueOf(screenshotCount));
            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "SubmitScreenshotTotalSize", String.valueOf(screenshotSize));
            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "SubmitRecordTotalCount", String.valueOf(recordCount));
            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "SubmitRecordTotalSize", String.valueOf(recordSize));

            ArrayList<String> creatorList = new ArrayList<>();
            ArrayList<String> processorList = new ArrayList<>();
            // Creator names are always read from mUploadParams but reported only in create mode.
            // Processor names come from the current mode's params.
            for (BSSGUser user : mUploadParams.getCreator()) {
                creatorList.add(user.getDisplayName());
            }
            for (BSSGUser user : isBugTransformMode ? mBugTransformParams.getProcessor() : mUploadParams.getProcessor()) {
                processorList.add(user.getDisplayName());
            }

            // The log package size is the sum of the lengths of the files at the given media URIs.
            for (BSSGMedia media : medias) {
                File logFile = new File(media.getUri());
                logSize += logFile.length();
            }

            if (!isBugTransformMode) {
                reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "SubmitCreator", String.join(",", creatorList));
            }

            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "SubmitProcessor", String.join(",", processorList));
            if (!isBugTransformMode) {
                reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "SubmitTitle", mUploadParams.getTitle());
            }
            // In transform mode the comment is reported as the description.
            String descStr = isBugTransformMode ? mBugTransformParams.getComment() : mUploadParams.getDesc();
            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "SubmitDesc", descStr);
            // The reported view link is built from the workspace id and the new bug id.
            String link = "https://bugtracker.example/" + BSSGCoreService.getNetworkAPIManager().getWorkspaceId() + "/bugtrace/bugs/view/" + bugId;
            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "SubmitLink", link);
            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "IsTransformMode", String.valueOf(isBugTransformMode));
            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "LogPackageSize", String.valueOf(logSize));
            reportData.put(BSSGReportUtil.REPORT_KEY_PREFIX + "SubmitCost", String.valueOf((System.currentTimeMillis() - mStart)));

            BSSGReportUtil.report(new BSSGReportEvent("SubmitIssue", reportData));
            if (isBugTransformMode) {
                BSSGUtil.showToast(R.string.bssg_transform_success);
            } else {
                BSSGUtil.showToast(R.string.bssg_submit_success);
            }
            // The close is delayed by 1000 ms so the success toast is seen while the page is still
            // open.
            new Handler(Looper.getMainLooper()).postDelayed(this::closePage, 1000);
        });
    }

    /**
     * Runs through mHandler: hides loading, re-enables submit and shows the message.
     */
    public void onSubmitFailed(String msg) {
        mHandler.post(() -> {
            hideLoading();
            findViewById(R.id.btn_submit).setEnabled(true);
            BSSGUtil.showToast(msg);
        });
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * pos indexes the current template's fields. The value is stored on the field and cached by
     * field name for later templates.
     */
    @Override
    public void onTemplateFieldInput(int pos, String value) {
        BSSGTemplateFieldInfo info = mCurrentTemplate.getFields().get(pos);
        info.setValue(value);
        mCacheTemplateFieldMap.put(info.getField().getName(), value);
        checkCondition();
    }

    @Override
    public void onTemplateFieldFocused(boolean keyboard) {

    }

    @Override
    public void onTemplateFieldSelect(int pos, int type) {
        BSSGTemplateFieldInfo fieldInfo = mCurrentTemplate.getFields().get(pos);
        if (fieldInfo.getField().isSelect()) {
            showSimpleSelectDialog(pos, fieldInfo, type, false);
        } else if (fieldInfo.getField().isMultiSelect()) {
            showSimpleSelectDialog(pos, fieldInfo, type, true);
        } else if (fieldInfo.getField().isDateSelect()) {
            showDateTimePicker(pos, fieldInfo, BSSGDateTimePicker.MODE_DATE);
        } else if (fieldInfo.getField().isDateTimeSelect()) {
            showDateTimePicker(pos, fieldInfo, BSSGDateTimePicker.MODE_DATE_TIME);
        } else if (fieldInfo.getField().isUserChooser()) {
            showChooseUserPanel(pos, fieldInfo, false);
        } else if (fieldInfo.getField().isMixUserChooser()) {
            showChooseUserPanel(pos, fieldInfo, true);
        }
    }

    /**
     * Clearing stores an empty value and caches it, but an empty cache entry does not override
     * server values when a template is selected again.
     */
    @Override
    public void onClearField(int pos) {
        BSSGTemplateFieldInfo fieldInfo = mCurrentTemplate.getFields().get(pos);
        fieldInfo.setValue("");
        mCacheTemplateFieldMap.put(fieldInfo.getField().getName(), "");
        checkCondition();
    }

    private void showChooseUserPanel(int pos, BSSGTemplateFieldInfo info, boolean multiSelect) {
        BSSGSelectUserPanel panel = new BSSGSelectUserPanel(getContext());
        panel.setData(new ArrayList<>(mAllUserList));
        // The panel title is the field label.
        panel.intent.putExtra("title", info.getField().getLabel());
        panel.setUserSelectListener(new BSSGDefaultOnUserSelectListener() {
            @Override
            public void onSelect(BSSGUser user) {
                String userName = user.getUser();
                if (!TextUtils.isEmpty(userName)) {
                    if (multiSelect) {
                        // Multi-select appends "name;" to the current value, for example "ann;"
                        // plus bob gives "ann;bob;". Single select replaces the value with "bob;".
                        String newValue = info.getValue() + userName + ";";
                        info.setValue(newValue);
                        mCacheTemplateFieldMap.put(info.getField().getName(), newValue);
                    } else {
                        info.setValue(userName + ";");
                        mCacheTemplateFieldMap.put(info.getField().getName(), userName + ";");
                    }
                    // Only the changed row is rebound, with a "value" payload.
                    mTemplateInfoAdapter.notifyItemChanged(pos, "value");
                    checkCondition();
                }
            }
        });
        BSSGCoreService.getFloatViewManager().openPage(panel);
    }

    private void showSimpleSelectDialog(int pos, BSSGTemplateFieldInfo info, int type, boolean multiSelect) {
        ArrayList<BSSGFiledSelect> selects = new ArrayList<>();
        // Options map keys to display values. Options with an empty value are skipped.
        Map<String, String> options = info.getField().getOptions();
        ArrayList<String> selectedValue = new ArrayList<>();
        if (!TextUtils.isEmpty(info.getValue())) {
            selectedValue.addAll(Arrays.asList(info.getValue().split(";")));
        }
        for (String key : options.keySet()) {
            String value = options.get(key);
            if (value == null || TextUtils.isEmpty(value)) {
                continue;
            }
            // An option is preselected when its key equals the whole current value or its value is
            // one of the semicolon-separated current values.
            boolean isSelected = key.equals(info.getValue()) || selectedValue.contains(value);
            selects.add(new BSSGFiledSelect(value, key, isSelected));
        }
        // With no usable options, no panel opens.
        if (selects.isEmpty()) {
            return;
        }
        BSSGSimpleFiledSelectPanel.launch(getContext(), type, multiSelect, selects, (i, intent) -> {
            if (i == Activity.RESULT_OK) {
                String value = intent.getStringExtra("value");
                // A null result is ignored. An empty result is ignored for single select but
                // accepted for multi-select, where it clears the field.
                if (value == null || (TextUtils.isEmpty(value) && !multiSelect)) {
                    return;
                } else {
                    // For the priority field, the returned key is mapped through the options so
                    // the field stores the option's value.
                    if (info.getField().getName().equals("priority_label")) {
                        value = info.getField().getOptions().get(value);
                    }
                    info.setValue(value);
                }
                mCacheTemplateFieldMap.put(info.getField().getName(), value);
                mTemplateInfoAdapter.notifyItemChanged(pos, "value");
                checkCondition();
            }
        });
    }

    private void showDateTimePicker(int pos, BSSGTemplateFieldInfo info, int mode) {
        // The picker opens on the field's current value. An empty or missing result leaves the
        // field unchanged.
        BSSGDateTimePicker.launch(getContext(), mode, info.getValue(), (i, intent) -> {
            if (i == Activity.RESULT_OK) {
                String selectData = intent.getStringExtra(BSSGDateTimePicker.KEY_RESULT);
                if (selectData == null || TextUtils.isEmpty(selectData)) {
                    return;
                }
                info.setValue(selectData);
                mCacheTemplateFieldMap.put(info.getField().getName(), selectData);
                mTemplateInfoAdapter.notifyItemChanged(pos, "value");
                checkCondition();
            }
        });
    }

    /**
     * Returns the open instance of this page from the float view manager.
     */
    public static BSSGPageCreateBug getSelf() {
        return BSSGCoreService.getFloatViewManager().getPage(BSSGPageCreateBug.class);
    }

    @Override
    public void onSelect(BSSGStoryInfo story) {
        findViewById(R.id.layout_ref_story).setVisibility(VISIBLE);
        findViewById(R.id.btn_add_ref_story).setVisibility(GONE);
        ((TextView)findViewById(R.id.tv_ref_story_name)).setText(story.getId() + "  " + story.getName());
        mUploadParams.setRefStoryId(story.getId());
        mUploadParams.setRefStoryName(story.getName());
    }
}
