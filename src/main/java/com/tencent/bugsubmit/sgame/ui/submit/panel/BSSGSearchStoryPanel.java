/*
 * Runs a full-screen panel that searches stories by keyword as the user types, pages the results
 * into a RecyclerView, and passes a tapped story to a listener before closing. Text edits reset to
 * page 1, and scrolling near the end advances mPage; both post the same delayed search runnable on
 * mHandler, so they share mPage, mHasMore and mIsRequesting. The runnable sends the network
 * request, and its callback compares the page it asked for with the current mPage to decide
 * whether to replace the rows, append them or drop them. Input and list setup run 300 ms after the
 * view is created, once the slide-in animation has started.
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
import com.tencent.bugsubmit.sgame.bean.BSSGStoryInfo;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.ui.submit.adapter.BSSGSearchStoryAdapter;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BSSGSearchStoryPanel extends BSSGBasePage {

    private static final String TAG = "BSSGSearchStoryPanel";

    private EditText mSearchEditText;
    private RecyclerView mStoryList;
    private BSSGSearchStoryAdapter mSearchStoryAdapter;
    private final OnSelectStoryListener mOnSelectStoryListener;
    private View mEmptyView;
    private View mLoadingView;

    /**
     * Page size sent with each request; a response with exactly this many rows is taken to mean
     * another page may exist.
     */
    private final int mLimit = 30;
    /**
     * Load-more starts when the last visible row is within this many rows of the end of the
     * adapter.
     */
    private final int mPreloadOffset = 3;
    private boolean mHasMore = true;

    /**
     * One-based page of the current keyword; reset to 1 on every text change and on clear.
     */
    private int mPage = 1;
    /**
     * True while a search call is in flight; the runnable reposts itself instead of starting a
     * second request.
     */
    private boolean mIsRequesting = false;
    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSearchEditText == null) {
                return;
            }

            // A request is already running, so the runnable retries every 300 ms until that one
            // finishes rather than dropping the search.
            if (mIsRequesting) {
                mHandler.postDelayed(this, 300L);
                return;
            }
            final String rawInput = mSearchEditText.getText().toString().toLowerCase();
            // Runs of whitespace become '%', so "Boss  Fight" is sent as "boss%fight";
            // whitespace-only input becomes "%" and is not treated as empty.
            final String keyword = rawInput.replaceAll("\\s+", "%");
            SpannableString spannableString = new SpannableString(mSearchEditText.getText());

            // Any UnderlineSpan on the text is taken as unfinished input, so the search is
            // skipped; the next text change posts the runnable again.
            Object[] spans = spannableString.getSpans(0, spannableString.length(), Object.class);
            if (spans != null) {
                for (Object span : spans) {
                    if (span instanceof UnderlineSpan) {
                        BSSGLog.i(TAG, "当前还未输入完成,跳过搜索");
                        return;
                    }
                }
            }

            if (TextUtils.isEmpty(keyword)) {
                return;
            }

            // Clears any retry this runnable posted for itself while it was waiting on a previous
            // request.
            mHandler.removeCallbacks(this);
            mIsRequesting = true;
            // Page 1 shows the loading view in place of the list; later pages keep the loaded rows
            // visible while more are fetched.
            mLoadingView.setVisibility(mPage == 1 ? View.VISIBLE : View.GONE);
            mStoryList.setVisibility(mPage == 1 ? View.INVISIBLE : View.VISIBLE);
            // Captured so the callback can tell whether mPage moved on while the request was in
            // flight.
            final int requestPage = mPage;
            BSSGCoreService.getNetworkAPIManager().searchStories(keyword, mPage, mLimit, new IBSSGNetworkResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    mIsRequesting = false;
                    // A later scroll or edit changed mPage, so this response is stale and ignored;
                    // mIsRequesting is still cleared above.
                    if (requestPage != mPage) {
                        return;
                    }
                    mLoadingView.setVisibility(View.GONE);
                    final List<BSSGStoryInfo> storyInfos = parseResponse(response);
                    // For example, 30 rows keeps load-more enabled, while 29 rows marks the last
                    // page.
                    mHasMore = storyInfos.size() == mLimit;
                    BSSGLog.i(TAG, "search story, page=" + mPage + " keyword=" + keyword + " result size=" + storyInfos.size());
                    // Page 1 replaces the adapter contents; later pages are appended.
                    if (mPage == 1) {
                        if (storyInfos.isEmpty()) {
                            mStoryList.setVisibility(View.INVISIBLE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                            mStoryList.setVisibility(View.VISIBLE);
                            mSearchStoryAdapter.onRefreshComplete(storyInfos, mHasMore);
                        }
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        mStoryList.setVisibility(View.VISIBLE);
                        mSearchStoryAdapter.onLoadComplete(storyInfos, mHasMore);
                    }
                }

                @Override
                public void onFailed(String cause) {
                    // A failure on page 1 shows the empty view. A failure on a later page keeps the
                    // loaded rows and steps mPage back so the next scroll retries that page.
                    BSSGLog.e(TAG, "search story failed, page=" + mPage + " keyword=" + keyword + " cause=" + cause);
                    mIsRequesting = false;
                    mLoadingView.setVisibility(View.GONE);
                    if (requestPage > 1) {
                        // mPage is stepped back only if it still equals the failed page; if the
                        // user has already moved on, it is left alone.
                        if (requestPage == mPage) {
                            mPage--;
                            mHasMore = true;
                        }
                        return;
                    }
                    mStoryList.setVisibility(View.INVISIBLE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * Reads the "data" array and takes the id and name from each element's "Story" object.
     * Elements that are not objects or have no "Story" are skipped, and a missing array yields an
     * empty list, which on page 1 shows the empty view.
     */
    private List<BSSGStoryInfo> parseResponse(JSONObject response) {
        final JSONArray data = response.optJSONArray("data");
        final List<BSSGStoryInfo> result = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                final JSONObject info = data.optJSONObject(i);
                if (info != null) {
                    final JSONObject story = info.optJSONObject("Story");
                    if (story != null) {
                        final String storyId = story.optString("id");
                        final String storyName = story.optString("name");
                        result.add(new BSSGStoryInfo(storyId, storyName));
                    }
                }
            }
        }
        return result;
    }

    /**
     * The listener receives the story the user taps in the result list.
     */
    public BSSGSearchStoryPanel(Context context, OnSelectStoryListener listener) {
        super(context);
        mOnSelectStoryListener = listener;
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext())
                .inflate(R.layout.bssg_layout_search_story_panel, this, false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        clearPageBackground();
        mSearchEditText = findViewById(R.id.et_search);
        mStoryList = findViewById(R.id.story_list);
        mEmptyView = findViewById(R.id.layout_empty);
        mLoadingView = findViewById(R.id.layout_loading);
        // Taps on the root and on the cancel button both go through the animated closePage below.
        findViewById(R.id.root).setOnClickListener(v -> {
            closePage();
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            closePage();
        });
        // Clear resets paging and views. setText("") also fires afterTextChanged, which posts the
        // runnable; the runnable then returns early on the empty keyword.
        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            mPage = 1;
            mLoadingView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mStoryList.scrollTo(0, 0);
            mStoryList.setVisibility(View.INVISIBLE);
            mSearchEditText.setText("");
        });
        final View contentView = findViewById(R.id.panel_content);
        contentView.setAlpha(0f);
        // Content starts half a screen width to the right and fully transparent, then slides in
        // over 250 ms.
        contentView.setTranslationX(BSSGUtil.getScreenWidth() / 2f);
        contentView.animate().alpha(1f).translationX(0f).setDuration(250L).start();
        // The adapter is created in initStoryList within this same task. The text watcher added
        // just before it uses the adapter, and no edit can reach that watcher until this task has
        // finished.
        mHandler.postDelayed(() -> {
            initSearchInput();
            initStoryList();
        }, 300L);
    }

    private void initSearchInput() {
        // Returning false lets the EditText still run its default handling of the action after the
        // keyboard is hidden.
        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                dismissKeyboard();
            }
            return false;
        });
        mSearchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                if (hasFocus) {
                    imm.showSoftInput(mSearchEditText, 0);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        mSearchEditText.requestFocus();
        showKeyboard();
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts a 300 ms debounce, so three characters typed within 300 ms
                // trigger one search, always from page 1.
                mPage = 1;
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                // The list is GONE while the box is empty and VISIBLE otherwise, before any
                // results arrive.
                mStoryList.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                mStoryList.scrollToPosition(0);
                mSearchStoryAdapter.setSearchKey(s.toString());
                findViewById(R.id.btn_clear).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                mHandler.removeCallbacks(mSearchRunnable);
                mHandler.postDelayed(mSearchRunnable, 300L);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes a pending search so it cannot run after the panel leaves the window; a request
        // already sent is not cancelled.
        mHandler.removeCallbacks(mSearchRunnable);
        super.onDetachedFromWindow();
    }

    private void initStoryList() {
        mSearchStoryAdapter = new BSSGSearchStoryAdapter();
        // Starting a drag on the list hides the keyboard.
        mStoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dismissKeyboard();
                }
            }
        });
        mStoryList.setAdapter(mSearchStoryAdapter);
        // The selection is forwarded first, then the panel animates closed.
        mSearchStoryAdapter.setOnSelectStoryListener((storyInfo) -> {
            mOnSelectStoryListener.onSelect(storyInfo);
            closePage();
        });
        mStoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Load-more is checked only when scrolling stops, the list is not at its top
                // offset, and the last response reported more rows.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || mStoryList.computeVerticalScrollOffset() == 0 || !mHasMore) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) mStoryList.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // With 30 rows loaded the threshold is 27, so the next page is requested once row
                // 27 or later is visible; max keeps it at 0 when fewer than 3 rows exist.
                int preloadStartPosition = Math.max(0, mSearchStoryAdapter.getItemCount() - mPreloadOffset);
                if (lastVisiblePosition >= preloadStartPosition) {
                    mPage++;
                    // Further load-more is held until this page's response sets mHasMore again.
                    mHasMore = false;
                    BSSGLog.i(TAG, "load more stories, page=" + mPage);
                    // The next page goes through the same debounced runnable as a text search,
                    // which reads the already incremented mPage.
                    mHandler.removeCallbacks(mSearchRunnable);
                    mHandler.postDelayed(mSearchRunnable, 300L);
                }
            }
        });
    }

    /**
     * Requests focus before asking the input method to show, since showSoftInput targets the
     * focused EditText.
     */
    private void showKeyboard() {
        mSearchEditText.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mSearchEditText, 0);
        }
    }

    /**
     * Clearing focus also triggers the focus listener, which hides the keyboard when the input
     * method is active.
     */
    private void dismissKeyboard() {
        mSearchEditText.clearFocus();
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void closePage() {
        final View contentView = findViewById(R.id.panel_content);
        contentView.animate().alpha(0f).translationX(BSSGUtil.getScreenWidth() / 2f).setDuration(150L)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        BSSGSearchStoryPanel.super.closePage();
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

    /**
     * The base page animation is off; this panel runs its own slide animations in onViewCreated
     * and closePage.
     */
    @Override
    protected boolean withAnimation() {
        return false;
    }

    /**
     * Implemented by the caller to receive the chosen story; it is called once per tap, just
     * before the panel closes.
     */
    public interface OnSelectStoryListener {
        void onSelect(BSSGStoryInfo storyInfo);
    }
}
