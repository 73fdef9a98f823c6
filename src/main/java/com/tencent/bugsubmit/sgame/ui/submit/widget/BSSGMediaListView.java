/*
 * Shows the media attached to a report as a horizontal list, with a separate add area that is
 * visible only while the list is empty. The add button reports an event, opens the source picker
 * with the current list, and on return replaces the list with the picked media. Tapping an item
 * opens the editor at that item's index and replaces the list with the edited result, and a remove
 * from the adapter deletes the item in place. All of these paths share mData, which after setData
 * is the same list object the caller passed in, so the caller's list sees every change.
 */
package com.tencent.bugsubmit.sgame.ui.submit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGReportEvent;
import com.tencent.bugsubmit.sgame.ui.edit.BSSGMediaEditView;
import com.tencent.bugsubmit.sgame.ui.sources.BSSGSourceRepoView;
import com.tencent.bugsubmit.sgame.ui.submit.submit.adapter.BSSGSubmitMediaAdapter;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;

import java.util.ArrayList;
import java.util.List;

public class BSSGMediaListView extends FrameLayout implements BSSGSubmitMediaAdapter.OnMediaItemClickListener,
        BSSGSubmitMediaAdapter.OnMediaItemRemoveListener {

    /**
     * Starts as an empty list so the add handler can pass and refill it even before setData is
     * called; setData later replaces it with the caller's list by reference.
     */
    private List<BSSGMedia> mData = new ArrayList<>();
    private BSSGSubmitMediaAdapter mMediaAdapter = new BSSGSubmitMediaAdapter();

    public BSSGMediaListView(@NonNull Context context) {
        super(context);
        // Inflation must come before init, because init looks up the list, the button and the add
        // area by id inside the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_media_list, this, true);
        init();
    }

    public BSSGMediaListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_media_list, this, true);
        init();
    }

    public BSSGMediaListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_media_list, this, true);
        init();
    }

    private void init() {
        RecyclerView mediaListView = findViewById(R.id.media_list);
        // With no item animator, notifyItemRemoved and notifyDataSetChanged redraw rows at once
        // without move or fade animations.
        mediaListView.setItemAnimator(null);
        mediaListView.setAdapter(mMediaAdapter);
        // Adapter taps and removals come back to onMediaItemClick and onMediaRemove on this view.
        mMediaAdapter.setOnMediaItemClickListener(this);
        mMediaAdapter.setOnMediaRemoveListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mediaListView.setLayoutManager(linearLayoutManager);

        View addMediaButton = findViewById(R.id.btn_add_media);
        addMediaButton.setOnClickListener(v -> {
            BSSGReportUtil.report(new BSSGReportEvent("AddResource"));
            BSSGSourceRepoView.launchForResult(getContext(), BSSGSourceRepoView.MODE_CHOOSE_SOURCE,
                    mData, (resultCode, data) -> {
                        // The list is cleared and refilled in place rather than swapped, so a list
                        // the caller handed to setData receives the picked media too.
                        mData.clear();
                        mData.addAll(BSSGSourceRepoView.getSelectedMedias(data));
                        setData(mData);
                    });
        });
        // The empty-state area forwards its taps to the add button, so both run the same event
        // report and picker flow.
        findViewById(R.id.layout_add_media).setOnClickListener(v -> addMediaButton.performClick());
    }

    /**
     * Keeps the given list by reference and shows exactly one of the two areas: with 0 items only
     * the add prompt is visible, and with 2 items only the media list.
     */
    public void setData(List<BSSGMedia> data) {
        mData = data;
        mMediaAdapter.setData(data);
        mMediaAdapter.notifyDataSetChanged();
        findViewById(R.id.layout_add_media).setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_media).setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Re-applies the current list, which redraws rows and re-evaluates the empty state after the
     * list was changed elsewhere.
     */
    public void refresh() {
        setData(mData);
    }

    @Override
    public void onMediaItemClick(BSSGMedia media) {
        // indexOf matches by equals and gives -1 when the item is not in mData; that index is
        // passed to the editor as its starting item.
        BSSGMediaEditView.launchForEdit(getContext(), mData, mData.indexOf(media), (resultCode, data) -> {
            try {
                // An exception while reading the "medias" extra, such as a null result intent or a
                // value that is not an ArrayList, is caught and logged before clear runs, so mData
                // keeps its old content.
                ArrayList<BSSGMedia> medias = (ArrayList<BSSGMedia>) data.getSerializableExtra("medias");
                if (medias != null) {
                    mData.clear();
                    mData.addAll(medias);
                    // Repeats setData's redraw and visibility switch without reassigning mData, so
                    // the list object shared with the caller stays the same.
                    mMediaAdapter.notifyDataSetChanged();
                    findViewById(R.id.layout_add_media).setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                    findViewById(R.id.layout_media).setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
                }
            } catch (Exception e) {
                BSSGLog.e(e);
            }
        });
    }

    @Override
    public void onMediaRemove(int position) {
        // position must be a valid index into mData, or remove throws.
        mData.remove(position);
        mMediaAdapter.notifyItemRemoved(position);
        // Rebinds rows from the removed position onward so they pick up their shifted positions;
        // with 4 items and index 1 removed, the item that was at 2 is now bound at 1.
        mMediaAdapter.notifyItemRangeChanged(position, mData.size());
        findViewById(R.id.layout_add_media).setVisibility(mData.size() > 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_media).setVisibility(mData.size() > 0 ? View.VISIBLE : View.GONE);
    }
}
