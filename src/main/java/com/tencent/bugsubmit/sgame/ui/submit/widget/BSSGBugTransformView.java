/*
 * Builds the form for changing an existing bug: the user picks a bug from a search panel, then
 * chooses a new status, processors, a comment, attachment toggles and media. setData must be
 * called before any interaction, because the comment watcher, the toggle listeners and the search
 * panel all read and write the shared BSSGBugTransformParams held in mParams. Each edit writes
 * straight into those params and then runs the optional check callback, so the host can re-check
 * them. Picking a bug in onBugSelect resets the processors to the bug's current owners, rebuilds
 * the allowed status choices and sets the form sections visible.
 */
package com.tencent.bugsubmit.sgame.ui.submit.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.BSSGDefaultOnUserSelectListener;
import com.tencent.bugsubmit.sgame.bean.BSSGBugInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGBugTransformParams;
import com.tencent.bugsubmit.sgame.bean.BSSGFieldInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGToggleInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;
import com.tencent.bugsubmit.sgame.core.BSSGConfigManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.submit.adapter.BSSGCommonCommentAdapter;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSearchBugPanel;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BSSGBugTransformView extends FrameLayout {

    /**
     * Child sections of the inflated layout; they are final because every constructor inflates and
     * binds them before init runs.
     */
    private final BSSGToggleListView mStatusListView;
    private final BSSGUserSelectView mProcessorsSelectView;
    private final BSSGToggleListView mAttachInfoListView;
    private final BSSGOtherInfoView mOtherInfoView;
    private final BSSGMediaListView mMediaListView;

    /**
     * 各个状态可以流转成哪些状态
     */
    private final HashMap<String, List<String>> mStatusTransformMap = new HashMap<>();

    /**
     * Optional hook run after any edit to mParams so the owner can re-check the params; while it
     * is null, edits are stored but nobody is notified.
     */
    private Runnable mOnParamsCheckCallback;

    /**
     * Shared params object given by setData. Every listener mutates it directly, so it must be set
     * before the user can type, toggle or pick a bug, or those listeners fail with a
     * NullPointerException.
     */
    private BSSGBugTransformParams mParams;

    /**
     * Full user list from setData, read by onBugSelect to turn owner names into BSSGUser objects.
     */
    private List<BSSGUser> mAllUserList;

    /**
     * The same list object as the recommendUser argument captured by the processor listener, so
     * its in-place reordering on selection is seen here too.
     */
    private List<BSSGUser> mRecommendUserList;

    /**
     * All three constructors inflate the same layout into this view, bind the child fields and
     * call init; keep them in step when adding a child view.
     */
    public BSSGBugTransformView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext())
                .inflate(R.layout.bssg_layout_transform_bug, this, true);
        mStatusListView = findViewById(R.id.status_edit_view);
        mProcessorsSelectView = findViewById(R.id.processor_select_view);
        mAttachInfoListView = findViewById(R.id.attach_info_view);
        mOtherInfoView = findViewById(R.id.other_info_view);
        mMediaListView = findViewById(R.id.media_list_view);
        init();
    }

    /**
     * Used when inflating from XML; the setup matches the one-argument constructor.
     */
    public BSSGBugTransformView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext())
                .inflate(R.layout.bssg_layout_transform_bug, this, true);
        mStatusListView = findViewById(R.id.status_edit_view);
        mProcessorsSelectView = findViewById(R.id.processor_select_view);
        mAttachInfoListView = findViewById(R.id.attach_info_view);
        mOtherInfoView = findViewById(R.id.other_info_view);
        mMediaListView = findViewById(R.id.media_list_view);
        init();
    }

    /**
     * The same setup, with a default style attribute passed to the superclass.
     */
    public BSSGBugTransformView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext())
                .inflate(R.layout.bssg_layout_transform_bug, this, true);
        mStatusListView = findViewById(R.id.status_edit_view);
        mProcessorsSelectView = findViewById(R.id.processor_select_view);
        mAttachInfoListView = findViewById(R.id.attach_info_view);
        mOtherInfoView = findViewById(R.id.other_info_view);
        mMediaListView = findViewById(R.id.media_list_view);
        init();
    }

    /**
     * Wires the bug picker button, fills the status transition table, and sets up the comment box
     * and attachment toggles. None of this reads mParams until the user acts, so it can run before
     * setData.
     */
    private void init() {
        findViewById(R.id.btn_bug).setOnClickListener(v -> showSearchPanel());
        initStatusEditView();
        initCommentInput();
        initAttachInfoList();
    }

    /**
     * Copies the comment text into mParams after each change and shows a horizontal strip of
     * preset comments under the input.
     */
    private void initCommentInput() {
        EditText editText = findViewById(R.id.et_comment);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the whole text on every change rather than a delta, so mParams always
                // holds the latest comment.
                mParams.setComment(s.toString());
                if (null != mOnParamsCheckCallback) {
                    mOnParamsCheckCallback.run();
                }
            }
        });
        // Tapping a preset edits this same EditText, which fires the watcher above and so updates
        // mParams as well.
        BSSGCommonCommentAdapter adapter = getCommonCommentAdapter(editText);
        RecyclerView recyclerView = findViewById(R.id.common_comment_list);
        recyclerView.setAdapter(adapter);
        // Horizontal, so the preset comments scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Builds the preset comment adapter from the configured list. Tapping an entry inserts its
     * text at the cursor when the box has focus, and otherwise appends it at the end.
     */
    private static BSSGCommonCommentAdapter getCommonCommentAdapter(EditText editText) {
        BSSGCommonCommentAdapter adapter = new BSSGCommonCommentAdapter();
        List<String> data = BSSGConfigManager.Companion.getCommonComment();
        adapter.setData(data);
        adapter.setClickCallback(content -> {
            if (editText.isFocused()) {
                // Inserts at the selection start without replacing a selection; for example, with
                // text "abc" and the cursor at 1, tapping "X" gives "aXbc".
                editText.getText().insert(editText.getSelectionStart(), content);
                // Scrolls so the cursor stays visible after the insert.
                editText.bringPointIntoView(editText.getSelectionStart());
            } else {
                editText.append(content);
                // Requests the largest vertical scroll so the appended text at the end is in view.
                editText.scrollTo(0, Integer.MAX_VALUE);
            }
        });
        return adapter;
    }

    /**
     * The listener leaves mParams alone; it only runs the check callback after an attachment
     * toggle is clicked.
     */
    private void initAttachInfoList() {
        mAttachInfoListView.setOnToggleClickListener(info -> {
            if (null != mOnParamsCheckCallback) {
                mOnParamsCheckCallback.run();
            }
        });
    }

    /**
     * Refreshes only the other-info section, a narrower call than refresh().
     */
    public void refreshOtherInfo() {
        mOtherInfoView.refresh();
    }

    /**
     * Fills the transition table, keyed by the current status name: closed and rejected bugs may
     * only be reopened, and resolved bugs may be reopened or closed. Keys and targets must match
     * the option names of the status field exactly; a status not in the table gets no choices.
     */
    private void initStatusEditView() {
        List<String> reopenBugStatus = new ArrayList<>();
        reopenBugStatus.add("重新打开");
        mStatusTransformMap.put("已关闭", reopenBugStatus);

        List<String> closeBugStatus = new ArrayList<>();
        closeBugStatus.add("重新打开");
        closeBugStatus.add("已关闭");
        mStatusTransformMap.put("已解决", closeBugStatus);

        List<String> rejectBugStatus = new ArrayList<>();
        rejectBugStatus.add("重新打开");
        mStatusTransformMap.put("已拒绝", rejectBugStatus);

        // A click marks the status checked and copies its trimmed name and key into mParams; the
        // trim drops the padding spaces that setStatusToggleData appends to each name.
        mStatusListView.setOnToggleClickListener(info -> {
            info.setChecked(true);
            mParams.setNewStatus(info.getName().trim());
            mParams.setNewStatusKey(info.getKey().trim());
            if (null != mOnParamsCheckCallback) {
                mOnParamsCheckCallback.run();
            }
        });
    }

    /**
     * Rebuilds the status choices for the chosen bug from every status field option whose name is
     * an allowed target of the bug's current status. It returns early, without replacing the
     * toggle data, when no bug is chosen, when the status field is unknown, or when the current
     * status has no transitions.
     */
    private void setStatusToggleData() {
        BSSGBugInfo bugInfo = mParams.getBug();
        if (null == bugInfo) {
            return;
        }
        BSSGFieldInfo fieldInfo = BSSGCoreService.getNetworkAPIManager().getFieldInfo("status");
        if (null == fieldInfo) {
            return;
        }
        mStatusListView.setTitle(BSSGUtil.getString(R.string.bssg_choose_status));
        mStatusListView.setRequired(true);
        List<String> transforms = mStatusTransformMap.get(bugInfo.getStatus());
        if (null == transforms) {
            return;
        }

        List<BSSGToggleInfo> data = new ArrayList<>();
        // Matches by option name, not key, because the transition table holds names; the order of
        // the choices follows the options map.
        for (String key : fieldInfo.getOptions().keySet()) {
            String name = fieldInfo.getOptions().get(key);
            if (transforms.contains(name)) {
                // Pads the name with spaces for display; every reader trims the name again before
                // storing it in mParams.
                BSSGToggleInfo toggleInfo = new BSSGToggleInfo(key, name + "    ", false);
                data.add(toggleInfo);
            }
        }
        // With a single allowed target, such as a closed bug that can only be reopened, that
        // choice is preselected, locked and written into mParams at once, since no click on it
        // will follow.
        if (data.size() == 1) {
            data.get(0).setChecked(true);
            data.get(0).setDisabled(true);
            mParams.setNewStatus(data.get(0).getName().trim());
            mParams.setNewStatusKey(data.get(0).getKey());
        }
        mStatusListView.setData(data, false);
    }

    /**
     * Must be called before any user interaction, because every listener reads mParams. Binds
     * media, attachment toggles and base info from params, then sets up the processor picker; the
     * recommend list is kept by reference and reordered in place on selection.
     */
    public void setData(BSSGBugTransformParams params, List<BSSGUser> userList, List<BSSGUser> recommendUser) {
        mParams = params;
        mMediaListView.setData(params.getMedias());
        mAttachInfoListView.setData(mParams.getAttachInfoToggle(), true);
        mOtherInfoView.setData(mParams.getBaseInfo());
        initProcessorList(userList, recommendUser);
    }

    /**
     * Asks each child section except the status list to redraw from the data it already holds.
     */
    public void refresh() {
        mMediaListView.refresh();
        mProcessorsSelectView.refresh();
        mAttachInfoListView.refresh();
        mOtherInfoView.refresh();
    }

    /**
     * Stores both user lists and shows the current processors from mParams. The listener adds to
     * and removes from mParams.getProcessor() in place, so that list must be mutable.
     */
    private void initProcessorList(List<BSSGUser> userList, List<BSSGUser> recommendUser) {
        mAllUserList = userList;
        mRecommendUserList = recommendUser;
        mProcessorsSelectView.setData(BSSGUtil.getString(R.string.bssg_processor),
                BSSGUtil.getString(R.string.bssg_click_add_processor),
                userList, mParams.getProcessor(), recommendUser);
        mProcessorsSelectView.setUserSelectListener(new BSSGDefaultOnUserSelectListener() {

            @Override
            public void onSelect(BSSGUser user) {
                // 经办人去重。
                for (BSSGUser oldUser : mParams.getProcessor()) {
                    // Compares by the user field, so two BSSGUser objects for the same user count
                    // as one; a repeat shows a toast and adds nothing.
                    if (oldUser.getUser().equals(user.getUser())) {
                        BSSGUtil.showToast(R.string.bssg_repeat_user_tips);
                        return;
                    }
                }
                // Adds the user to the params, then records the pick in the stored processor
                // history.
                mParams.getProcessor().add(user);
                BSSGSPUtil.addHistoryProcessor(user);
                // 历史选择的经办人保持在推荐列表的前面，去重。
                recommendUser.remove(user);
                // remove uses BSSGUser equality, so only an equal entry is dropped before the user
                // is put at the front.
                recommendUser.add(0, user);
                if (null != mOnParamsCheckCallback) {
                    mOnParamsCheckCallback.run();
                }
                mProcessorsSelectView.refresh();
            }

            @Override
            public void onRemove(BSSGUser user) {
                // Finds the user by equality and removes it by index; an unknown user changes
                // nothing and runs no callback.
                int i = mParams.getProcessor().indexOf(user);
                if (i == -1) {
                    return;
                }
                mParams.getProcessor().remove(i);
                if (null != mOnParamsCheckCallback) {
                    mOnParamsCheckCallback.run();
                }
                mProcessorsSelectView.refresh();
                // Shows the add button only while at least one processor remains.
                mProcessorsSelectView.setAddButtonVisible(!mParams.getProcessor().isEmpty());
            }

            @Override
            public void onHistoryUserSelect(BSSGUser user) {
                // A pick from history goes through the same duplicate check, history record and
                // reordering as a normal pick.
                onSelect(user);
            }
        });
    }

    /**
     * Set this before the user edits anything to get a call after each change; passing null turns
     * the calls off.
     */
    public void setParamsCheckCallback(Runnable runnable) {
        mOnParamsCheckCallback = runnable;
    }

    /**
     * Opens the bug search as a floating page with the current processors and routes the chosen
     * bug to onBugSelect. It reads mParams, so setData must come first.
     */
    public void showSearchPanel() {
        BSSGSearchBugPanel panel = new BSSGSearchBugPanel(getContext(),
                mParams.getProcessor(), this::onBugSelect);
        BSSGCoreService.getFloatViewManager().openPage(panel);
    }

    /**
     * Makes the chosen bug the target. It sets the bug in mParams, replaces the processors with
     * the bug's current owners, notifies the owner, rebuilds the status choices and the processor
     * picker, then fills the header and shows the form sections.
     */
    private void onBugSelect(@NonNull BSSGBugInfo info) {
        mParams.setBug(info);
        List<BSSGUser> defaultProcessorList = new ArrayList<>();
        String currentOwner = info.getCurrentOwner();
        // The owner string is a semicolon-separated list of user names, each matched against the
        // full user list. For example, "a;b" yields the entries for a and then b, and a name with
        // no match is dropped. mAllUserList comes from setData, so that call must come first.
        for (String user : currentOwner.split(";")) {
            for (BSSGUser u : mAllUserList) {
                if (u.getUser().equals(user)) {
                    defaultProcessorList.add(u);
                }
            }
        }
        // Stores a mutable ArrayList so the processor listener can add and remove entries later.
        mParams.setProcessor(new ArrayList<>(defaultProcessorList));
        if (null != mOnParamsCheckCallback) {
            mOnParamsCheckCallback.run();
        }
        // This runs after the new bug and processors are stored in mParams, so the refresh and the
        // status rebuild both read the new values.
        refresh();
        setStatusToggleData();
        // Gives the picker the new processor list, because setProcessor replaced the list object
        // it was given before.
        mProcessorsSelectView.setData(BSSGUtil.getString(R.string.bssg_processor),
                BSSGUtil.getString(R.string.bssg_click_add_processor), mAllUserList,
                mParams.getProcessor(), mRecommendUserList);
        findViewById(R.id.tv_hint).setVisibility(GONE);
        TextView nameTv = findViewById(R.id.tv_bug_name);
        // Shows the bug id with the workspace id removed, followed by the name; for example, id
        // "W12" in workspace "W" displays as "12" and then the name.
        nameTv.setText(info.getId().replace(BSSGCoreService.getNetworkAPIManager().getWorkspaceId(), "")
                + " " + info.getName());
        nameTv.setVisibility(VISIBLE);

        TextView statusTv = findViewById(R.id.tv_status);
        statusTv.setVisibility(VISIBLE);
        statusTv.setText(info.getStatus());
        // Colors the label only for the three statuses that have transitions; any other status
        // keeps the label's current color.
        switch (info.getStatus()) {
            case "已拒绝":
                statusTv.setTextColor(Color.parseColor("#F76060"));
                break;
            case "已关闭":
                statusTv.setTextColor(Color.parseColor("#838C8F"));
                break;
            case "已解决":
                statusTv.setTextColor(Color.parseColor("#84B0EB"));
                break;
        }

        findViewById(R.id.status_edit_view).setVisibility(VISIBLE);
        findViewById(R.id.tv_comment_container).setVisibility(VISIBLE);
        findViewById(R.id.et_comment).setVisibility(VISIBLE);
        // The preset comment strip is shown only when the configuration has preset comments.
        findViewById(R.id.common_comment_container).setVisibility(
                BSSGConfigManager.Companion.getCommonComment().isEmpty() ? GONE : VISIBLE
        );
        mProcessorsSelectView.setVisibility(VISIBLE);
        mAttachInfoListView.setVisibility(VISIBLE);
        findViewById(R.id.other_info_view).setVisibility(VISIBLE);
    }

}
