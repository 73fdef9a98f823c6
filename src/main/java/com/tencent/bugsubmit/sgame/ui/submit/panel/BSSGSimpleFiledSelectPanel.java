/*
 * Shows a full-screen list of selectable fields and returns the chosen value, or values, to
 * whoever opened it. launch builds the panel, stores the list and the options in the page intent,
 * and opens it for a result. onViewCreated builds the list first and the search bar second,
 * because the search listeners read the adapter. Picks arrive through onSelect: in single mode one
 * tap closes the panel at once, while in multi mode taps toggle items in mSelectedList until the
 * background is tapped. close turns the current state into the KEY_VALUE extra and always reports
 * RESULT_OK.
 */
package com.tencent.bugsubmit.sgame.ui.submit.panel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGOnPageResultCallback;
import com.tencent.bugsubmit.sgame.bean.BSSGFiledSelect;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.ui.submit.submit.adapter.BSSGSimpleFieldSelectAdapter;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

public class BSSGSimpleFiledSelectPanel extends BSSGBasePage implements BSSGSimpleFieldSelectAdapter.BSSGSimpleFieldSelectListener{

    public static final String TAG = "BSSGSimpleFiledSelectPanel";

    /**
     * Intent extra keys. The baseline is a screen y coordinate that the panel centres on; value is
     * the result returned to the caller.
     */
    public static final String KEY_BASE_LINE = "baseline";
    public static final String KEY_VALUE = "value";
    public static final String KEY_IS_MULTI = "is_multi";

    /**
     * The list is held by reference, not copied, so the caller's items are the ones shown and
     * whose selected flags change. A baseline of -1 skips positioning.
     */
    public static void launch(Context context, int baseline,boolean isMulti ,ArrayList<BSSGFiledSelect> data, IBSSGOnPageResultCallback callback) {
        BSSGSimpleFiledSelectPanel panel = new BSSGSimpleFiledSelectPanel(context);
        panel.mData = data;
        panel.intent.putExtra(KEY_BASE_LINE, baseline);
        panel.intent.putExtra(KEY_IS_MULTI, isMulti);

        BSSGCoreService.getFloatViewManager().openPageForResult(panel, callback);
    }

    /**
     * Items shown in the list. This list is also what the search bar's visibility threshold
     * counts.
     */
    private List<BSSGFiledSelect> mData = new ArrayList<>();

    private BSSGSimpleFieldSelectAdapter mAdapter;

    /**
     * Multi mode only: items now selected, seeded from the flags already set when the list was
     * built.
     */
    private final ArrayList<BSSGFiledSelect> mSelectedList = new ArrayList<>();

    /**
     * Read from the intent in initSelectList. Before that it stays false.
     */
    private boolean isMulti = false;

    public BSSGSimpleFiledSelectPanel(Context context) {
        super(context);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean withAnimation() {
        return false;
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_template_filed_select, this, false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        clearPageBackground();
        initSelectList();
        initSearchInput();

        // While the search box has focus, a tap on the background is ignored rather than closing
        // the panel. Otherwise mCurrentItem is cleared, so in single mode the result carries no
        // value, while in multi mode the current selections are still returned.
        findViewById(R.id.mask).setOnClickListener((v) -> {
            if (mSearchEditText.isFocused()) {
                return;
            }
            mCurrentItem = null;
            close();
        });

        // The field mask covers the list while search is focused with nothing typed. Tapping it
        // hides it and leaves search.
        findViewById(R.id.filed_mask).setOnClickListener(v -> {
           findViewById(R.id.filed_mask).setVisibility(View.GONE);
           mSearchEditText.clearFocus();
        });

        // Cancel resets the filter straight away through the adapter instead of waiting for the
        // delayed search, then leaves search.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            mSearchEditText.setText("");
            mAdapter.setSearchText("");
            findViewById(R.id.filed_mask).setVisibility(View.GONE);
            mSearchEditText.clearFocus();
        });

        // Clear empties the text but keeps the user searching: it refocuses, shows the keyboard,
        // and restores the full list in place of the empty-result view.
        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            mSearchEditText.setText("");
            mAdapter.setSearchText("");
            showKeyboard();

            findViewById(R.id.rv_select_list).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_empty).setVisibility(View.GONE);
            findViewById(R.id.filed_mask).setVisibility(mSearchEditText.isFocused() ? View.VISIBLE : View.GONE);
        });
    }

    private EditText mSearchEditText;

    /**
     * Needs mAdapter to exist already, because the focus listener asks it whether a search result
     * is showing.
     */
    private void initSearchInput() {
        mSearchEditText = findViewById(R.id.et_search);
        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                dismissKeyboard();
            }
            // Returning false lets the editor go on with its default handling of the action.
            return false;
        });
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        mSearchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                // On focus the search icon is removed and the cancel button appears. The mask
                // shows only when the adapter has no search data. Losing focus undoes all of this
                // and hides the keyboard.
                if (hasFocus) {
                    mSearchEditText.setCompoundDrawables(null, null, null, null);
                    findViewById(R.id.filed_mask).setVisibility(mAdapter.hasSearchData() ? View.GONE : View.VISIBLE);
                    findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                    inputMethodManager.showSoftInput(mSearchEditText, 0);
                } else {
                    mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.bssg_icon_search_icon), null, null, null);
                    findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                    findViewById(R.id.filed_mask).setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                findViewById(R.id.btn_clear).setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
                // Debounces the search: each edit cancels the pending run and schedules a new one
                // 300 ms later, so only the last edit in a burst filters the list.
                mHandler.removeCallbacks(mSearchRunnable);
                mHandler.postDelayed(mSearchRunnable, 300);
            }
        });
        // The search bar is only shown for lists of 8 or more items. With 7 items it stays hidden.
        findViewById(R.id.layout_search).setVisibility(mData.size() >= 8 ? View.VISIBLE : View.GONE);
    }

    /**
     * Filters by the lowercased text, then scrolls back to the top. If nothing matches, it shows
     * the empty view, but only when some text has been typed. If the text is empty and the box is
     * focused, the mask shows again.
     */
    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSearchEditText == null) {
                return;
            }
            String text = mSearchEditText.getText().toString().toLowerCase();
            boolean isEmpty = TextUtils.isEmpty(text);
            mHandler.removeCallbacks(this);

            boolean hasResult = mAdapter.setSearchText(text);

            RecyclerView recyclerView = findViewById(R.id.rv_select_list);
            recyclerView.scrollToPosition(0);
            // INVISIBLE rather than GONE keeps the list's space, so the panel does not shrink
            // while there are no results.
            recyclerView.setVisibility(hasResult? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.layout_empty).setVisibility(hasResult || isEmpty ? View.GONE : View.VISIBLE);
            findViewById(R.id.filed_mask).setVisibility(isEmpty && mSearchEditText.isFocused() ? View.VISIBLE : View.GONE);

        }
    };

    private void showKeyboard() {
        mSearchEditText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null){
            inputMethodManager.showSoftInput(mSearchEditText, 0);
        }
    }

    private void dismissKeyboard() {
        mSearchEditText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null){
            inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }

    private BSSGFiledSelect mCurrentItem;

    /**
     * In multi mode each selected value is followed by ";", so values A and C give "A;C;" and no
     * selection gives "". In single mode the extra is left out when no item was picked.
     */
    private void close(){
        Intent intent = new Intent();
        if(isMulti){
            StringBuilder res = new StringBuilder();
            for (BSSGFiledSelect listData : mSelectedList) {
                if(listData.isSelected()){
                    res.append(listData.getValue()).append(";");
                }
            }
            intent.putExtra(KEY_VALUE, res.toString());
        }else{
            if(mCurrentItem != null){
                intent.putExtra(KEY_VALUE, mCurrentItem.getValue());
            }
        }
        setResult(Activity.RESULT_OK, intent);
        closePage();
    }

    /**
     * Any exception during setup is logged and the rest of the setup is skipped.
     */
    private void initSelectList() {
        RecyclerView rv_select_list = findViewById(R.id.rv_select_list);
        View layout = findViewById(R.id.layout_panel);
        try {
            isMulti = intent.getBooleanExtra(KEY_IS_MULTI,false);
            mAdapter = new BSSGSimpleFieldSelectAdapter(mData,isMulti,this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

            // Items that arrive already selected are put into mSelectedList so they are returned
            // and can be toggled off.
            for (BSSGFiledSelect listData : mData) {
                if(listData.isSelected()){
                    mSelectedList.add(listData);
                }
            }

            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rv_select_list.setLayoutManager(linearLayoutManager);
            rv_select_list.setAdapter(mAdapter);
            rv_select_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Any scroll state change hides the keyboard and takes focus from the search
                    // box.
                    dismissKeyboard();
                }
            });

            int baseLine = intent.getIntExtra(KEY_BASE_LINE, -1);
            if (baseLine != -1) {
                // Center the panel on the baseline, keeping it inside the screen with a margin
                layout.post(() -> {
                    // Runs after layout so the measured height is known. Example with a screen of
                    // 2000 px, a 96 px padding, a top of 400, a height of 600 and a baseline of
                    // 1800: the distance is 1800-700=1100; the bottom would reach 2100, which is
                    // past 1904, so the distance becomes 904. The top check comes last, so it wins
                    // when the panel is taller than the space.
                    int screenHeight = BSSGUtil.getScreenHeight();
                    int height = layout.getMeasuredHeight();
                    Rect rect = BSSGUtil.getViewLocation(layout);
                    int distance = baseLine - (rect.top + height / 2);

                    int padding = BSSGUtil.dpToPx(32);
                    if (rect.bottom + distance > screenHeight - padding) {
                        distance = screenHeight - padding - rect.bottom;
                    }
                    if (rect.top + distance < padding) {
                        distance = padding - rect.top;
                    }

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + distance, layoutParams.rightMargin, layoutParams.bottomMargin);
                    layout.setLayoutParams(layoutParams);
                    layout.requestLayout();

                    layout.setVisibility(View.VISIBLE);

                    // Fixes the list's measured width and height into its layout params, so later
                    // filtering cannot resize it.
                    rv_select_list.post(()-> {
                        ViewGroup.LayoutParams params = rv_select_list.getLayoutParams();
                        params.width = rv_select_list.getMeasuredWidth();
                        params.height = rv_select_list.getMeasuredHeight();
                        rv_select_list.setLayoutParams(params);
                    });

                });

                layout.requestLayout();
            } else {
                layout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            BSSGLog.e(TAG, "parse data failed");
        }
    }

    @Override
    public void onSelect(BSSGFiledSelect selectedItem) {
        mCurrentItem = selectedItem;
        if(isMulti){
            if(mSelectedList.contains(selectedItem)){
                mSelectedList.remove(mCurrentItem);
                mCurrentItem.setSelected(false);
            }else{
                mSelectedList.add(mCurrentItem);
                mCurrentItem.setSelected(true);
            }
            mAdapter.notifyDataSetChanged();
        }else{
            close();
        }
    }
}
