/*
 * A panel for choosing a report template, with a horizontal strip of recent templates above a
 * four-column grid of all templates, each backed by its own adapter. Both adapters share one
 * Callback set through setCallback. show fills both lists, marks the selection, shows the panel,
 * turns the contract arrow to -90 and schedules a scroll to the relevant item in each list. hide
 * turns the arrow to 90 and removes the panel, and a tap on the template button calls hide. Each
 * constructor inflates the layout and looks up the child views before init, because init uses
 * those fields.
 */
package com.tencent.bugsubmit.sgame.ui.submit.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateInfo;
import com.tencent.bugsubmit.sgame.ui.submit.adapter.BSSGTemplateSelectAdapter;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

public class BSSGTemplateSelectView extends FrameLayout {


    /**
     * The recent and all lists each get their own adapter, so they can hold different data while
     * sharing one callback and replace flag.
     */
    private final BSSGTemplateSelectAdapter mRecentAdapter = new BSSGTemplateSelectAdapter();
    private final BSSGTemplateSelectAdapter mAllAdapter = new BSSGTemplateSelectAdapter();
    private final RecyclerView mAllTemplateListView;
    private final RecyclerView mRecentTemplateListView;
    private final ImageView mBtnContract;
    private final TextView mTemplateNameTextView;

    public BSSGTemplateSelectView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_template_select, this, true);
        mTemplateNameTextView = findViewById(R.id.tv_template_name);
        mBtnContract = findViewById(R.id.btn_contract);
        mRecentTemplateListView = findViewById(R.id.recent_template_list);
        mAllTemplateListView = findViewById(R.id.all_template_list);
        init();
    }

    public BSSGTemplateSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_template_select, this, true);
        mTemplateNameTextView = findViewById(R.id.tv_template_name);
        mBtnContract = findViewById(R.id.btn_contract);
        mRecentTemplateListView = findViewById(R.id.recent_template_list);
        mAllTemplateListView = findViewById(R.id.all_template_list);
        init();
    }

    public BSSGTemplateSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_template_select, this, true);
        mTemplateNameTextView = findViewById(R.id.tv_template_name);
        mBtnContract = findViewById(R.id.btn_contract);
        mRecentTemplateListView = findViewById(R.id.recent_template_list);
        mAllTemplateListView = findViewById(R.id.all_template_list);
        init();
    }

    public void setCurrentTemplateName(String templateName) {
        mTemplateNameTextView.setText(templateName);
    }

    /**
     * Sets the same callback on both adapters, so a pick from either list reaches one handler; it
     * has to be called before the user taps a template.
     */
    public void setCallback(Callback callback) {
        mRecentAdapter.setCallback(callback);
        mAllAdapter.setCallback(callback);
    }

    public void show(ArrayList<BSSGTemplateInfo> allTemplate, List<BSSGTemplateInfo> recentTemplate,
                     BSSGTemplateInfo selectedTemplate, boolean isReplace) {
        // A null selection leaves the name text as it was.
        if (selectedTemplate != null) {
            mTemplateNameTextView.setText(selectedTemplate.getName());
        }
        mRecentAdapter.setIsReplace(isReplace);
        // The third argument is true only for the recent list and false for the all-templates
        // list.
        mRecentAdapter.setData(recentTemplate, selectedTemplate, true);
        mAllAdapter.setIsReplace(isReplace);
        mAllAdapter.setData(allTemplate, selectedTemplate, false);
        // In replace mode, when the selected template has no save info, each template in
        // allTemplate is marked selected only if its id equals the selected id (TextUtils.equals
        // treats two nulls as equal); with ids a, b, c and b selected, only b is marked. The
        // delayed scroll below reads these flags.
        if (isReplace && selectedTemplate != null
                && selectedTemplate.getSaveInfo() == null) {
            for (BSSGTemplateInfo templateInfo : allTemplate) {
                templateInfo.setSelected(TextUtils.equals(selectedTemplate.getId(), templateInfo.getId()));
            }
        }
        setVisibility(VISIBLE);
        // -90 here and 90 in hide are the two arrow positions for the open and closed panel.
        mBtnContract.setRotation(-90);
        // 200 ms later, the first item that is selected (replace mode) or default (otherwise) is
        // scrolled into view; if no item matches, the list does not scroll. The loop reads the
        // list at run time, so changes made during the delay are seen.
        mAllTemplateListView.postDelayed(() -> {
            for (int i = 0; i < allTemplate.size(); i++) {
                BSSGTemplateInfo templateInfo = allTemplate.get(i);
                if (isReplace ? templateInfo.getSelected() : templateInfo.getDefault()) {
                    mAllTemplateListView.scrollToPosition(i);
                    break;
                }
            }
        }, 200L);

        // The same rule applies to the recent list, but the selection loop above only walks
        // allTemplate, so recent items are marked only through objects that also appear in that
        // list.
        mRecentTemplateListView.postDelayed(() -> {
            for (int i = 0; i < recentTemplate.size(); i++) {
                BSSGTemplateInfo templateInfo = recentTemplate.get(i);
                if (isReplace ? templateInfo.getSelected() : templateInfo.getDefault()) {
                    mRecentTemplateListView.scrollToPosition(i);
                    break;
                }
            }
        }, 200L);
        // Each list is swapped for its empty-text view when it has no items.
        findViewById(R.id.recent_template_list).setVisibility(recentTemplate.isEmpty() ? GONE : VISIBLE);
        findViewById(R.id.all_template_list).setVisibility(allTemplate.isEmpty() ? GONE : VISIBLE);
        findViewById(R.id.tv_recent_template_empty).setVisibility(recentTemplate.isEmpty() ? VISIBLE : GONE);
        findViewById(R.id.tv_template_empty).setVisibility(allTemplate.isEmpty() ? VISIBLE : GONE);
    }

    public void hide() {
        mBtnContract.setRotation(90);
        setVisibility(GONE);
    }

    private void init() {
        // The template button only closes the panel; opening it is done by callers of show.
        findViewById(R.id.btn_template).setOnClickListener(v -> hide());
        // Four spans put the full template list into rows of four.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        mAllTemplateListView.setLayoutManager(gridLayoutManager);
        mAllTemplateListView.setAdapter(mAllAdapter);
        mAllTemplateListView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(
                            @NonNull Rect outRect, @NonNull View view,
                            @NonNull RecyclerView parent,
                            @NonNull RecyclerView.State state) {
                        // 3 dp on every side of each item gives a 6 dp gap between neighbours and
                        // 3 dp at the outer edges.
                        outRect.left = BSSGUtil.dpToPx(3);
                        outRect.right = BSSGUtil.dpToPx(3);
                        outRect.bottom = BSSGUtil.dpToPx(3);
                        outRect.top = BSSGUtil.dpToPx(3);
                    }
                });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecentTemplateListView.setLayoutManager(linearLayoutManager);
        mRecentTemplateListView.setAdapter(mRecentAdapter);
        mRecentTemplateListView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(
                            @NonNull Rect outRect,
                            @NonNull View view,
                            @NonNull RecyclerView parent,
                            @NonNull RecyclerView.State state) {
                        // Uses the same 3 dp spacing as the grid, so items in the strip are 6 dp
                        // apart.
                        outRect.left = BSSGUtil.dpToPx(3);
                        outRect.right = BSSGUtil.dpToPx(3);
                        outRect.bottom = BSSGUtil.dpToPx(3);
                        outRect.top = BSSGUtil.dpToPx(3);
                    }
                });
    }

    /**
     * Receives the chosen template together with the replace flag the lists were shown with.
     */
    public interface Callback {
        void onTemplateSelect(boolean isReplace, BSSGTemplateInfo bssgTemplateInfo);
    }
}
