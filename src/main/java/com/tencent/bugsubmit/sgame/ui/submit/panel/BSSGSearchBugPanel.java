/*
 * Full-screen panel that searches bugs by keyword with status and processor filters, pages the
 * results into a list, and hands the tapped bug to the caller before closing itself. Text changes,
 * filter toggles and the clear button all reset to page 1 and call search. Search updates the
 * views and debounces mSearchRunnable by 300 ms; the runnable sends one request at a time and
 * re-posts itself while another is in flight. Scrolling near the end increments mPage and posts
 * the same runnable. mPage, mHasMore and mIsRequesting are shared by the runnable, its response
 * callback and the scroll listener, and responses for a page that is no longer current are
 * dropped.
 */
package com.tencent.bugsubmit.sgame.ui.submit.panel;

import android.animation.Animator;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGNetworkResponseCallback;
import com.tencent.bugsubmit.sgame.bean.BSSGBugInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGFieldInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGToggleInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.ui.submit.adapter.BSSGSearchBugAdapter;
import com.tencent.bugsubmit.sgame.ui.submit.widget.BSSGToggleListView;
import com.tencent.bugsubmit.sgame.ui.widget.BSSGSwitch;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 输入搜索Bug面板
 */
public class BSSGSearchBugPanel extends BSSGBasePage {
    private static final String TAG = "BSSGSearchBugPanel";

    /**
     * 1-based page of the current request. It is reset to 1 on every new search, incremented by
     * the scroll listener, and decremented again when a later page fails.
     */
    private int mPage = 1;
    /**
     * Page size sent with each request; a response with exactly this many raw entries means
     * another page may exist.
     */
    private final int mLimit = 30;
    /**
     * How many rows before the end of the list loading of the next page begins.
     */
    private final int mPreloadOffset = 3;
    /**
     * Set from each successful response; while false, the scroll listener requests no more pages.
     */
    private boolean mHasMore = true;
    /**
     * True from sending a request until its success or failure callback; while it is set, the
     * runnable waits and retries.
     */
    private boolean mIsRequesting = false;
    /**
     * When true, getProcessors sends the processor names as a filter.
     */
    private boolean mIsSearchOnlyProcessors = false;
    /**
     * Status toggles shown in the filter list; the keys of the checked ones form the status
     * filter.
     */
    private final List<BSSGToggleInfo> mStatusData = new ArrayList<>();
    private final List<BSSGUser> mProcessors;
    private EditText mSearchEditText;
    private RecyclerView mBugList;
    private View mEmptyView;
    private View mLoadingView;
    private BSSGSearchBugAdapter mSearchBugAdapter;
    /**
     * Wraps the caller's listener so that selecting a bug also closes this panel.
     */
    private final OnSelectBugListener mOnSelectBugListener;

    public BSSGSearchBugPanel(Context context, List<BSSGUser> processors, OnSelectBugListener callback) {
        super(context);
        mProcessors = processors;
        // The caller's callback runs first, then the page is closed through the float view
        // manager.
        mOnSelectBugListener = v -> {
            callback.onSelect(v);
            // 关闭该面板
            BSSGCoreService.getFloatViewManager().closePage(this);
        };
    }

    /**
     * Returns "" when the switch is off or there are no processors; otherwise returns the user
     * names joined by commas, e.g. users "a" and "b" give "a,b".
     */
    private String getProcessors() {
        if (!mIsSearchOnlyProcessors) {
            return "";
        }
        List<String> processors = new ArrayList<>();
        for (BSSGUser userInfoInResp : mProcessors) {
            processors.add(userInfoInResp.getUser());
        }
        return processors.isEmpty() ? "" : String.join(",", processors);
    }

    /**
     * Joins the keys of the checked toggles with "|", e.g. checked keys "x" and "y" give "x|y";
     * with nothing checked it returns "".
     */
    private String getSearchStatus() {
        List<String> status = new ArrayList<>();
        for (BSSGToggleInfo d : mStatusData) {
            if (d.isChecked()) {
                status.add(d.getKey());
            }
        }
        return status.isEmpty() ? "" : String.join("|", status);
    }

    /**
     * Reads the "data" array and the "Bug" object inside each element. Entries with an empty id or
     * title, or whose status has no label in the status options, are skipped, so the result can be
     * shorter than the raw array.
     */
    private List<BSSGBugInfo> parseResponse(JSONObject response) {
        JSONArray bugArray = response.optJSONArray("data");
        List<BSSGBugInfo> bugs = new ArrayList<>();
        if (bugArray != null) {
            for (int i = 0; i < bugArray.length(); i++) {
                JSONObject dataObj = bugArray.optJSONObject(i);
                if (dataObj != null) {
                    JSONObject bugObj = dataObj.optJSONObject("Bug");
                    if (bugObj != null) {
                        String id = bugObj.optString("id");
                        String title = bugObj.optString("title");
                        String status = bugObj.optString("status");
                        String currentOwner = bugObj.optString("current_owner");
                        String statusName = getSearchStatus(status);
                        if (!id.isEmpty() && !title.isEmpty() && !statusName.isEmpty()) {
                            bugs.add(new BSSGBugInfo(
                                    id, title, statusName, status, currentOwner
                            ));
                        }
                    }
                }
            }
        }
        return bugs;
    }

    /**
     * Finds the display label for a status key in the status field's options; it returns "" when
     * the field or the key is unknown, which makes parseResponse drop that bug.
     */
    private String getSearchStatus(String keyStatus) {
        String status = "";
        BSSGFieldInfo statusField = BSSGCoreService.getNetworkAPIManager().getFieldInfo("status");
        if (statusField == null) {
            return status;
        }
        Map<String, String> options = statusField.getOptions();
        for (String k : options.keySet()) {
            String v = options.get(k);
            if (keyStatus.equals(k)) {
                status = v;
                break;
            }
        }
        return status;
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_search_bug_panel, this, false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        clearPageBackground();
        mSearchEditText = findViewById(R.id.et_search);
        mBugList = findViewById(R.id.bug_list);
        mEmptyView = findViewById(R.id.layout_empty);
        mLoadingView = findViewById(R.id.layout_loading);

        // 点击空白区域淡出关闭
        findViewById(R.id.root).setOnClickListener(v -> closePage());
        findViewById(R.id.btn_cancel).setOnClickListener(v -> closePage());
        // 清空关键词，重新加载
        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            mPage = 1;
            mLoadingView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mBugList.scrollTo(0, 0);
            mBugList.setVisibility(View.INVISIBLE);
            mSearchEditText.setText("");
        });

        initStatusList();
        // 入场动画
        View content = findViewById(R.id.panel_content);
        content.setAlpha(0);
        // Starts half a screen width to the right and transparent, then slides and fades in over
        // 250 ms.
        content.setTranslationX(BSSGUtil.getScreenWidth() / 2f);
        content.animate().alpha(1).translationX(0)
                .setDuration(250).start();

        initSearchInput();
        initBugList();
        if (BSSGUtil.getNavigationBarHeight() > 0) {
            // Right padding keeps the content clear of the navigation bar, reduced by 4 dp.
            content.setPadding(0, 0, BSSGUtil.getNavigationBarHeight() - BSSGUtil.dpToPx(4), 0);
        }
    }

    private void initStatusList() {
        BSSGToggleListView statusList = findViewById(R.id.status_list);
        statusList.setTitleVisible(false);
        statusList.setSize(BSSGUtil.dpToPx(16), BSSGUtil.dpToPx(12));

        BSSGFieldInfo statusField = BSSGCoreService.getNetworkAPIManager().getFieldInfo("status");
        if (statusField == null) {
            return;
        }
        // 是否使用上次保存bug过滤器
        boolean useLastBugFilter = BSSGSPUtil.getKeyUseLastBugFilter();
        // The saved filter is a comma-separated list of keys; empty pieces are dropped, e.g.
        // "a,,b" gives [a, b].
        List<String> checkedFilter = new ArrayList<>();
        String tempCheckedFilter = BSSGSPUtil.getLastBugFilter();
        for (String s : tempCheckedFilter.split(",")) {
            if (!TextUtils.isEmpty(s)) {
                checkedFilter.add(s);
            }
        }
        Map<String, String> options = statusField.getOptions();
        for (String key : options.keySet()) {
            String value = options.get(key);
            // Every option starts checked; only when reuse is on and the saved list is non-empty
            // are just the saved keys checked.
            boolean checked = true;
            if (useLastBugFilter && !checkedFilter.isEmpty()) {
                checked = checkedFilter.contains(key);
            }
            // Only options whose label equals one of three fixed labels become toggles; all other
            // statuses are left out of the filter list.
            if (value != null && value.equals("已关闭")) {
                mStatusData.add(new BSSGToggleInfo(key, value, checked));
            } else if (value != null && value.equals("已解决")) {
                mStatusData.add(new BSSGToggleInfo(key, value, checked));
            } else if (value != null && value.equals("已拒绝")) {
                mStatusData.add(new BSSGToggleInfo(key, value, checked));
            }
        }
        statusList.setData(mStatusData, true);

        statusList.setOnToggleClickListener(info -> {
            boolean hasSelected = false;
            for (BSSGToggleInfo statusInfo : mStatusData) {
                if (statusInfo.isChecked()) {
                    hasSelected = true;
                    break;
                }
            }
            // If this click unchecked the last checked status, that status is checked again and no
            // search runs, so at least one status always stays checked.
            if (!hasSelected) {
                info.setChecked(true);
                statusList.refresh();
            } else {
                // 执行刷新逻辑
                mPage = 1;
                search();
            }
            // 记录上次Bug过滤器选中状态
            BSSGSPUtil.setLastBugFilter(new ArrayList<>(mStatusData));
        });

        // 是否只看流程处理人的Bug开关
        BSSGSwitch seeOnlyProcessor = findViewById(R.id.sc_see_only_processor);
        if (useLastBugFilter) {
            // 如有历史记录默认上次状态
            seeOnlyProcessor.setChecked(BSSGSPUtil.getOnlySearchProcessor());
            // The saved value sets both the switch and the field, so the first search uses the
            // same filter the switch shows.
            mIsSearchOnlyProcessors = BSSGSPUtil.getOnlySearchProcessor();
        }
        // Changing the switch restarts from page 1 with the new processor filter and saves the
        // choice.
        seeOnlyProcessor.setOnCheckedListener(checked -> {
            // 执行刷新逻辑
            mPage = 1;
            mIsSearchOnlyProcessors = checked;
            // 记录上次只看此流程人员
            BSSGSPUtil.setOnlySearchProcessor(checked);
            search();
        });
    }


    private void initSearchInput() {
        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Search and Done close the keyboard; returning false lets the EditText still run its
            // default action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                dismissKeyboard();
            }
            return false;
        });
        mSearchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows or hides the keyboard only while the input method reports itself active.
            boolean isOpen = imm.isActive();
            if (isOpen) {
                if (hasFocus) {
                    imm.showSoftInput(mSearchEditText, 0);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        // Focuses the input and opens the keyboard after 300 ms.
        mHandler.postDelayed(() -> {
            mSearchEditText.requestFocus();
            showKeyboard();
        }, 300);
        // 关键词变化，执行搜索逻辑
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts the search from page 1.
                mPage = 1;
                search();
            }
        });
    }

    /**
     * Resets the result views for the new keyword, then debounces. Because the pending runnable is
     * removed before re-posting, a burst of typing produces one run 300 ms after the last change.
     */
    private void search() {
        String keyword = mSearchEditText.getText().toString();
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mBugList.scrollToPosition(0);
        // An empty keyword hides the list entirely.
        mBugList.setVisibility(keyword.isEmpty() ? View.GONE : View.VISIBLE);
        mSearchBugAdapter.setSearchKey(keyword);
        findViewById(R.id.btn_clear).setVisibility(keyword.isEmpty() ? View.GONE : View.VISIBLE);
        mHandler.removeCallbacks(mSearchRunnable);
        mHandler.postDelayed(mSearchRunnable, 300);
    }

    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSearchEditText == null) {
                return;
            }
            if (mIsRequesting) {
                // While a request is in flight, the runnable checks again 300 ms later instead of
                // sending a second request.
                mHandler.postDelayed(mSearchRunnable, 300);
                return;
            }
            String title = mSearchEditText.getText().toString();
            if (!title.isEmpty()) {
                // Lowercases the keyword and turns each run of whitespace into "%", e.g. "Crash On
                // Start" becomes "crash%on%start".
                title = title.toLowerCase().replaceAll("\\s+", "%");
            }
            Editable editableTitle = mSearchEditText.getText();
            // An UnderlineSpan in the text is taken as input not yet finished. The run stops
            // without re-posting itself, and the next text change triggers a new search.
            Object[] spans = editableTitle.getSpans(0, editableTitle.length(), Object.class);
            // 当前还未输入完成,跳过搜索
            if (spans != null) {
                for (Object obj : spans) {
                    if (obj instanceof UnderlineSpan) {
                        BSSGLog.i(TAG, "当前还未输入完成,跳过搜索");
                        return;
                    }
                }
            }
            if (TextUtils.isEmpty(title)) {
                return;
            }
            // Drops any other pending copy of this runnable so only this request goes out.
            mHandler.removeCallbacks(this);
            mIsRequesting = true;
            mEmptyView.setVisibility(View.GONE);
            // On the first page the loading view replaces the list and header; later pages keep
            // the list visible while they load.
            mLoadingView.setVisibility(mPage == 1 ? View.VISIBLE : View.GONE);
            mBugList.setVisibility(mPage == 1 ? View.INVISIBLE : View.VISIBLE);
            findViewById(R.id.layout_header).setVisibility(mPage == 1 ? View.INVISIBLE : View.VISIBLE);

            // The page at send time; the callbacks compare it with mPage to tell whether the page
            // moved while the request was waiting.
            final int requestPage = mPage;
            String finalTitle = title;
            BSSGCoreService.getNetworkAPIManager().searchBugs(finalTitle, getSearchStatus(),
                    getProcessors(), mPage, mLimit, new IBSSGNetworkResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            mIsRequesting = false;
                            // mPage moved after this request was sent, so the response is ignored;
                            // mIsRequesting has already been cleared so the next run can send.
                            if (requestPage != mPage) {
                                return;
                            }
                            mLoadingView.setVisibility(View.GONE);
                            List<BSSGBugInfo> bugs = parseResponse(response);
                            JSONArray rawBugs = response.optJSONArray("data");
                            // Uses the raw array length, not the parsed count: with mLimit 30, a
                            // page of 30 raw entries of which 2 are dropped still sets mHasMore.
                            mHasMore = rawBugs != null && rawBugs.length() == mLimit;
                            BSSGLog.i(TAG, "search bug, page=" + mPage + " keyword=" + finalTitle + " result size=" + bugs.size());
                            findViewById(R.id.layout_header).setVisibility(bugs.isEmpty() ? View.GONE : View.VISIBLE);
                            // Page 1 replaces the adapter contents through onRefreshComplete;
                            // later pages are appended through onLoadComplete.
                            if (mPage == 1) {
                                if (bugs.isEmpty()) {
                                    mBugList.setVisibility(View.INVISIBLE);
                                    mEmptyView.setVisibility(View.VISIBLE); // 搜索出现空情况
                                } else {
                                    mEmptyView.setVisibility(View.GONE);
                                    mBugList.setVisibility(View.VISIBLE);
                                    mSearchBugAdapter.onRefreshComplete(bugs, mHasMore);
                                }
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                                mBugList.setVisibility(View.VISIBLE);
                                mSearchBugAdapter.onLoadComplete(bugs, mHasMore);
                            }
                        }

                        @Override
                        public void onFailed(String cause) {
                            BSSGLog.e(TAG, "search bug failed, page=" + mPage + " keyword=" + finalTitle + " cause=" + cause);
                            mIsRequesting = false;
                            mLoadingView.setVisibility(View.GONE);
                            // For a later page the list stays as it is. mPage is wound back only
                            // if nothing moved it meanwhile, so the next scroll asks for the same
                            // page again.
                            if (requestPage > 1) {
                                if (requestPage == mPage) {
                                    mPage--;
                                }
                                return;
                            }
                            mBugList.setVisibility(View.INVISIBLE);
                            // A first-page failure is shown the same way as an empty result.
                            mEmptyView.setVisibility(View.VISIBLE); // 搜索出现空情况
                        }
                    });
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a pending search so it does not run after the panel has left the window.
        mHandler.removeCallbacks(mSearchRunnable);
        super.onDetachedFromWindow();
    }

    private void initBugList() {
        mSearchBugAdapter = new BSSGSearchBugAdapter();
        mBugList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting to drag the list hides the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dismissKeyboard();
                }
            }
        });
        mBugList.setAdapter(mSearchBugAdapter);
        mSearchBugAdapter.setOnSelectBugListener(info -> {
            mOnSelectBugListener.onSelect(info);
        });
        // Load-more check, run only when scrolling comes to rest.
        mBugList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 处于顶部返回
                    if (mBugList.computeVerticalScrollOffset() == 0) {
                        return;
                    }
                    // 没更多了
                    if (!mHasMore) {
                        return;
                    }
                    if (mIsRequesting) {
                        return;
                    }
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mBugList.getLayoutManager();
                    if (linearLayoutManager == null) {
                        return;
                    }
                    // Loads the next page once the last visible row is within mPreloadOffset of
                    // the end, e.g. with 30 items, last visible index 27 >= 27 triggers page 2;
                    // Math.max keeps the threshold at 0 for lists shorter than the offset.
                    if (linearLayoutManager.findLastVisibleItemPosition() >= Math.max(0, mSearchBugAdapter.getItemCount() - mPreloadOffset)) {
                        mPage++;
                        BSSGLog.i(TAG, "load more stories, page=" + mPage);
                        // Goes through the same delayed runnable, so the keyword and filters are
                        // read from the current state when it runs.
                        mHandler.removeCallbacks(mSearchRunnable);
                        mHandler.postDelayed(mSearchRunnable, 300);
                    }
                }
            }
        });
    }

    private void showKeyboard() {
        mSearchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mSearchEditText, 0);
        }
    }

    private void dismissKeyboard() {
        mSearchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }

    /**
     * 退场动画
     */
    @Override
    protected void closePage() {
        // Slides out and fades over 150 ms; the base closePage runs only in onAnimationEnd, so the
        // page stays in place until the animation finishes.
        findViewById(R.id.panel_content).animate()
                .alpha(0)
                .translationX(BSSGUtil.getScreenWidth() / 2f)
                .setDuration(150)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        BSSGSearchBugPanel.super.closePage();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean withAnimation() {
        return false;
    }

    public interface OnSelectBugListener {
        void onSelect(BSSGBugInfo bugInfo);
    }
}
