/*
 * Displays a map of string pairs in a two-column grid, with spacing supplied by
 * BSSGInfoItemDecoration. setData gives the map to the adapter and redraws it, while refresh only
 * redraws, for when the map's contents change in place.
 */
package com.tencent.bugsubmit.sgame.ui.submit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.ui.submit.submit.BSSGInfoItemDecoration;
import com.tencent.bugsubmit.sgame.ui.submit.submit.adapter.BSSGInfoAdapter;

import java.util.Map;

public class BSSGOtherInfoView extends FrameLayout {

    /**
     * Created in init, which every constructor runs, so it is set for the whole life of the view.
     */
    private BSSGInfoAdapter mBaseInfoAdapter;

    public BSSGOtherInfoView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_other_info, this, true);
        init();
    }

    public BSSGOtherInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_other_info, this, true);
        init();
    }

    public BSSGOtherInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_other_info, this, true);
        init();
    }

    private void init() {
        mBaseInfoAdapter = new BSSGInfoAdapter();
        RecyclerView otherInfoListView = findViewById(R.id.other_info_list);
        // Two spans lay items out two per row, filling each row before the next: 5 entries give 3
        // rows, and the last row holds one cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        otherInfoListView.setLayoutManager(gridLayoutManager);
        otherInfoListView.setAdapter(mBaseInfoAdapter);
        otherInfoListView.addItemDecoration(new BSSGInfoItemDecoration());
    }

    public void setData(Map<String, String> dataMap) {
        if (mBaseInfoAdapter != null) {
            mBaseInfoAdapter.setData(dataMap);
            mBaseInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws from whatever data the adapter already holds, without handing it a new map.
     */
    public void refresh() {
        if (mBaseInfoAdapter != null) {
            mBaseInfoAdapter.notifyDataSetChanged();
        }
    }


}
