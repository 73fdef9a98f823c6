package com.tencent.bugsubmit.sgame.ui.submit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGOnUserSelectListener;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.common.flexbox.FlexboxLayoutManager;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSelectUserPanel;
import com.tencent.bugsubmit.sgame.ui.submit.submit.adapter.BSSGRecommendUserAdapter;
import com.tencent.bugsubmit.sgame.ui.submit.submit.adapter.BSSGSelectedUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class BSSGUserSelectView extends FrameLayout {
    private final BSSGSelectedUserAdapter mUserListAdapter;
    private final BSSGRecommendUserAdapter mHistoryListAdapter;
    /**
     * Users currently chosen; bound to the flexbox list and decides whether the placeholder is
     * shown.
     */
    private List<BSSGUser> mUserList;
    /**
     * Full candidate list handed to the selection panel; it is never bound to an adapter here.
     */
    private List<BSSGUser> mAllUserList;
    private List<BSSGUser> mHistoryUserList;
    private String mTitle;
    private IBSSGOnUserSelectListener mOnUserSelectListener;

    public BSSGUserSelectView(Context context) {
        super(context);
        mUserListAdapter = new BSSGSelectedUserAdapter();
        mHistoryListAdapter = new BSSGRecommendUserAdapter();
        mUserList = new ArrayList<>();
        mAllUserList = new ArrayList<>();
        mHistoryUserList = new ArrayList<>();
        mTitle = "";
        // Inflating with attachToRoot true puts the layout's children directly under this view,
        // which lets init and refresh find them with findViewById on this.
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_user_select, this, true);
        init();
    }

    public BSSGUserSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUserListAdapter = new BSSGSelectedUserAdapter();
        mHistoryListAdapter = new BSSGRecommendUserAdapter();
        mUserList = new ArrayList<>();
        mAllUserList = new ArrayList<>();
        mHistoryUserList = new ArrayList<>();
        mTitle = "";
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_user_select, this, true);
        init();
    }

    public BSSGUserSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mUserListAdapter = new BSSGSelectedUserAdapter();
        mHistoryListAdapter = new BSSGRecommendUserAdapter();
        mUserList = new ArrayList<>();
        mAllUserList = new ArrayList<>();
        mHistoryUserList = new ArrayList<>();
        mTitle = "";
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_user_select, this, true);
        init();
    }

    private void init() {
        // 初始化已选人员列表
        RecyclerView userList = findViewById(R.id.user_list);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        // 换行，横向，拉伸，起始对齐
        flexboxLayoutManager.setFlexWrap(1);
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setAlignItems(4);
        flexboxLayoutManager.setJustifyContent(0);
        // With no item animator, the full rebinds from notifyDataSetChanged in refresh redraw at
        // once, with no change animations.
        userList.setItemAnimator(null);
        userList.setAdapter(mUserListAdapter);
        userList.setLayoutManager(flexboxLayoutManager);
        // 初始化常用人员列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView historyList = findViewById(R.id.history_list);
        historyList.setAdapter(mHistoryListAdapter);
        historyList.setItemAnimator(null);
        historyList.setLayoutManager(linearLayoutManager);
        findViewById(R.id.btn_add).setOnClickListener(v -> {
            showUserPanel();
        });
        // The placeholder is shown only while nothing is selected, and it opens the same panel as
        // the add button.
        findViewById(R.id.btn_add_placeholder).setOnClickListener(v -> {
            showUserPanel();
        });
    }

    /**
     * A new panel is built on each tap and gets the title, list and listener as they are at that
     * moment, so values set after a panel opens do not reach it.
     */
    private void showUserPanel() {
        BSSGSelectUserPanel userPanel = new BSSGSelectUserPanel(getContext());
        userPanel.intent.putExtra("title", mTitle);
        userPanel.setData(mAllUserList);
        userPanel.setUserSelectListener(mOnUserSelectListener);
        BSSGCoreService.getFloatViewManager().openPage(userPanel);
    }

    /**
     * None of the three lists may be null, because isEmpty is called on the history and selected
     * lists here and in refresh.
     */
    public void setData(String title, String titlePlaceholder,
                        List<BSSGUser> users,
                        List<BSSGUser> selectedUsers,
                        List<BSSGUser> historyUsers) {
        mTitle = title;
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_add_placeholder)).setText(titlePlaceholder);
        mAllUserList = users;
        mUserList = selectedUsers;
        mHistoryUserList = historyUsers;
        RecyclerView historyList = findViewById(R.id.history_list);
        historyList.setVisibility(mHistoryUserList.isEmpty() ? GONE : VISIBLE);
        refresh();
    }

    public void setUserSelectListener(IBSSGOnUserSelectListener onUserSelectListener) {
        mUserListAdapter.setUserSelectListener(onUserSelectListener);
        mHistoryListAdapter.setUserSelectListener(onUserSelectListener);
        mOnUserSelectListener = onUserSelectListener;
    }

    /**
     * Visibility example: with no selected users the grid becomes INVISIBLE, which keeps its
     * space, and the placeholder becomes VISIBLE; with one or more selected users the grid is
     * shown and the placeholder is GONE, taking no space.
     */
    public void refresh() {
        RecyclerView userList = findViewById(R.id.user_list);
        RecyclerView historyList = findViewById(R.id.history_list);
        historyList.setVisibility(mHistoryUserList.isEmpty() ? GONE : VISIBLE);
        userList.setVisibility(mUserList.isEmpty() ? INVISIBLE : VISIBLE);
        findViewById(R.id.btn_add_placeholder)
                .setVisibility(
                        mUserList.isEmpty()
                                ? VISIBLE
                                : GONE
                );
        mUserListAdapter.setData(mUserList);
        mHistoryListAdapter.setData(mHistoryUserList);
        mUserListAdapter.notifyDataSetChanged();
        mHistoryListAdapter.notifyDataSetChanged();
        // Scrolls the history row back to its first item after each rebind.
        historyList.scrollToPosition(0);
        requestLayout();
    }

    /**
     * Hides only btn_add; the placeholder still follows the selected list in refresh.
     */
    public void setAddButtonVisible(boolean visible) {
        findViewById(R.id.btn_add).setVisibility(visible ? VISIBLE : GONE);
    }
}
