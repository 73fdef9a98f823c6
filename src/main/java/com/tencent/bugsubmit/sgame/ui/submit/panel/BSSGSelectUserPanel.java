/*
 * Shows a full-screen side panel for picking one user, with a search box that filters the same
 * users. The host supplies users with setData and a callback with setUserSelectListener.
 * onViewCreated sets the title and slides the panel in, then builds the input and both lists after
 * a delay. Typing starts a two-stage debounce that scans mData on BSSGUtil.commonExecutors and
 * posts a ranked result into the search list, which is visible only while the keyword is
 * non-empty. A pick from either list is passed to the host and the panel slides out before
 * closing.
 */
package com.tencent.bugsubmit.sgame.ui.submit.panel;

import android.animation.Animator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.BSSGDefaultOnUserSelectListener;
import com.tencent.bugsubmit.sgame.api.IBSSGOnUserSelectListener;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.ui.common.flexbox.BSSGFlexBoxLayoutManager;
import com.tencent.bugsubmit.sgame.ui.submit.adapter.BSSGPanelSelectUseAdapter;
import com.tencent.bugsubmit.sgame.ui.submit.adapter.BSSGSearchUserAdapter;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择用户面板
 */
public class BSSGSelectUserPanel extends BSSGBasePage {

    /**
     * Intent extra read in onViewCreated; its value follows the fixed words in the title and hint,
     * and a null or empty value falls back to the processor strings.
     */
    public final static String KEY_TITLE = "title";

    private EditText mSearchEditText;

    /**
     * Both adapters are created only in the delayed setup, so they stay null for the first 300 ms
     * after onViewCreated.
     */
    private BSSGPanelSelectUseAdapter mPanelSelectUserAdapter;
    private BSSGSearchUserAdapter mSearchUserAdapter;

    /**
     * Full user list from setData; each search scans this list, not mSearchData, so every keyword
     * is matched against all users.
     */
    private List<BSSGUser> mData;
    // 搜索后的列表
    private ArrayList<BSSGUser> mSearchData;
    /**
     * Called by listener without a null check, so it must be set before the user picks anyone.
     */
    private IBSSGOnUserSelectListener mOnUserSelectListener;
    // 等待执行的搜索
    private Runnable mPendingSearch;

    public BSSGSelectUserPanel(Context context) {
        super(context);
    }

    public void setUserSelectListener(IBSSGOnUserSelectListener listener) {
        mOnUserSelectListener = listener;
    }

    /**
     * Must be called before onViewCreated's delayed setup runs, because both lists and the search
     * read mData. mSearchData is a separate copy, so replacing it after a search leaves mData
     * intact.
     */
    public void setData(List<BSSGUser> data) {
        this.mData = data;
        mSearchData = new ArrayList<>(this.mData);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_select_user_panel, this, false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        clearPageBackground();

        TextView titleTv = findViewById(R.id.tv_title);
        mSearchEditText = findViewById(R.id.et_search);
        View panelContent = findViewById(R.id.panel_content);

        // 设置显示的标题
        String title = intent.getStringExtra(KEY_TITLE);
        // A null or zero-length extra gives the built-in processor texts; a value such as "测试"
        // yields the title "选择测试" and the hint "搜索测试".
        if (title == null || TextUtils.isEmpty(title)) {
            titleTv.setText(R.string.bssg_select_processor);
            mSearchEditText.setHint(R.string.bssg_search_processor);
        } else {
            titleTv.setText("选择" + title);
            mSearchEditText.setHint("搜索" + title);
        }

        mSearchEditText.clearFocus();

        // A tap on the root view and a tap on the close button both go through the animated
        // closePage override below.
        findViewById(R.id.root).setOnClickListener(v -> closePage());

        findViewById(R.id.btn_close).setOnClickListener(v -> closePage());

        // The content starts transparent and half a screen width to the right (540 px on a 1080 px
        // wide screen), then fades and slides into place over 250 ms.
        panelContent.setAlpha(0f);
        panelContent.setTranslationX(BSSGUtil.getScreenWidth() / 2f);
        panelContent.animate()
                .alpha(1f)
                .translationX(0)
                .setDuration(250)
                .start();

        // Inputs and lists are built 300 ms later, after the 250 ms slide-in has ended; until then
        // no search or selection listeners are attached.
        mHandler.postDelayed(() -> {
            initSearchInput();
            initSelectUserList();
            initSearchUserList();
        }, 300);
    }

    private void initSearchInput() {
        // Done or search on the keyboard only hides it; returning false leaves the EditText's
        // default action handling in place.
        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                dismissKeyboard();
            }
            return false;
        });

        // Keyboard visibility follows focus: gaining focus shows it and losing it (as
        // dismissKeyboard causes) hides it, but only while the input method manager reports itself
        // active.
        mSearchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                if (hasFocus) {
                    inputMethodManager.showSoftInput(mSearchEditText, 0);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        // Requested after the focus listener is attached, so this focus change goes through that
        // listener's show branch.
        mSearchEditText.requestFocus();
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // First debounce stage: each edit cancels the queued mSearchRunnable and requeues
                // it, so it runs only after a 300 ms pause in typing.
                mHandler.removeCallbacks(mSearchRunnable);
                mHandler.postDelayed(mSearchRunnable, 300);
            }
        });
    }

    private void initSelectUserList() {
        mPanelSelectUserAdapter = new BSSGPanelSelectUseAdapter();
        RecyclerView recyclerView = findViewById(R.id.user_list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dismissKeyboard();
                }
            }
        });
        recyclerView.setAdapter(mPanelSelectUserAdapter);
        // Both adapters share listener, so a pick from either list reaches the host the same way
        // and closes the panel.
        mPanelSelectUserAdapter.setUserSelectListener(listener);
        BSSGFlexBoxLayoutManager bssgFlexBoxLayoutManager = new BSSGFlexBoxLayoutManager(getContext());
        bssgFlexBoxLayoutManager.setFlexWrap(1);
        bssgFlexBoxLayoutManager.setFlexDirection(0);
        bssgFlexBoxLayoutManager.setAlignItems(4);
        bssgFlexBoxLayoutManager.setJustifyContent(0);
        recyclerView.setLayoutManager(bssgFlexBoxLayoutManager);

        // 数据加载优化，先显示30个
        mPanelSelectUserAdapter.setData(mData.subList(0, Math.min(30, mData.size())));
        // The full list replaces the first slice 200 ms later; with 500 users the first pass binds
        // 30, while with 12 users both passes bind the same 12.
        mHandler.postDelayed(() -> mPanelSelectUserAdapter.setData(mData), 200);

        recyclerView.setVisibility(View.VISIBLE);
    }

    private void initSearchUserList() {
        mSearchUserAdapter = new BSSGSearchUserAdapter();
        RecyclerView recyclerView = findViewById(R.id.search_user_list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dismissKeyboard();
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mSearchUserAdapter);
        // Starts bound to the copy of all users made in setData; after a search it shows the
        // ranked result instead.
        mSearchUserAdapter.setData(mSearchData);
        mSearchUserAdapter.setUserSelectListener(listener);
    }

    // 防抖
    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSearchEditText == null) {
                return;
            }
            // The keyword is lowercased here and each field is lowercased before matching, so
            // matching ignores case.
            final String keyword = mSearchEditText.getText().toString().toLowerCase();

            findViewById(R.id.search_user_list).setVisibility(keyword.isEmpty() ? View.GONE : View.VISIBLE);

            // Second debounce stage: a search queued by an earlier keystroke is cancelled and the
            // list is emptied, so no stale rows show while the new search waits 500 ms, about 800
            // ms after the last edit.
            mHandler.removeCallbacks(mPendingSearch);
            mSearchUserAdapter.setData(new ArrayList<>());
            mPendingSearch = () -> BSSGUtil.commonExecutors.execute(() -> {
                final ArrayList<BSSGUser> searchData = new ArrayList<>();
                ArrayList<BSSGUser> startWithData = new ArrayList<>();
                ArrayList<BSSGUser> containsData = new ArrayList<>();
                // A user whose user, name or display name starts with the keyword lands in both
                // lists, because a prefix is also a substring; for "li", user "lily" goes in both,
                // while display name "Ali" only contains it.
                for(BSSGUser user : mData) {
                    // 以查询值开头的优先展示
                    if (!startWithData.contains(user) && (user.getUser().toLowerCase().startsWith(keyword)
                            || user.getName().toLowerCase().startsWith(keyword)
                            || user.getDisplayName().toLowerCase().startsWith(keyword))) {
                        startWithData.add(user);
                    }

                    if (!containsData.contains(user) && (user.getUser().toLowerCase().contains(keyword)
                            || user.getName().toLowerCase().contains(keyword)
                            || user.getDisplayName().toLowerCase().contains(keyword))) {
                        containsData.add(user);
                    }
                }

                // Each list is ordered by the first character of getUser() alone; Collections.sort
                // is stable, so users with the same first character keep their order from mData.
                Collections.sort(startWithData, (u1, u2) -> Character.compare(u1.getUser().charAt(0), u2.getUser().charAt(0)));
                Collections.sort(containsData, (u1, u2) -> Character.compare(u1.getUser().charAt(0), u2.getUser().charAt(0)));

                // Prefix matches come first, then the remaining substring matches, each user once;
                // for "li" the result is [lily, Ali].
                searchData.addAll(startWithData);
                for(BSSGUser user :containsData) {
                    if (!searchData.contains(user)) {
                        searchData.add(user);
                    }
                }

                mHandler.post(() -> {
                    // A result is dropped if the box text no longer lowercases to the keyword it
                    // was computed for, so a slower older search cannot replace a newer one.
                    if (!keyword.equals(mSearchEditText.getText().toString().toLowerCase())) {
                        return;
                    }
                    mSearchData = searchData;
                    // The first 20 rows and then the whole result are set within this same posted
                    // task.
                    mSearchUserAdapter.setData(mSearchData.subList(0, Math.min(20, mSearchData.size())));
                    mSearchUserAdapter.setData(mSearchData);
                });
            });
            mHandler.postDelayed(mPendingSearch, 500);
        }
    };

    private void showKeyboard() {
        mSearchEditText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(mSearchEditText, 0);
        }
    }

    private void dismissKeyboard() {
        mSearchEditText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }

    private final IBSSGOnUserSelectListener listener = new BSSGDefaultOnUserSelectListener() {
        @Override
        public void onSelect(BSSGUser item) {
            // The host is told of the pick first; only then does the panel start its slide-out.
            mOnUserSelectListener.onSelect(item);
            closePage();
        }
    };

    @Override
    protected void closePage() {
        // Fades and slides panel_content out by half a screen width over 150 ms; the base
        // closePage runs only in onAnimationEnd, after the slide-out has finished.
        findViewById(R.id.panel_content).animate().alpha(0f).translationX(BSSGUtil.getScreenWidth() / 2f).setDuration(150).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                BSSGSelectUserPanel.super.closePage();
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
        // The base page's own animation is off; this panel's motion comes from the slide-in in
        // onViewCreated and the slide-out in closePage.
        return false;
    }
}
