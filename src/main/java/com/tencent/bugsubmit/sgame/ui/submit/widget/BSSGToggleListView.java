/*
 * Shows a titled horizontal row of toggles, each bound to a BSSGToggleInfo. A tap flips the info's
 * checked flag on the very objects the caller passed in, clears the others in single-choice mode,
 * and then notifies the listener. Callers configure the row with setData, setTitle, setRequired,
 * setSize and setTitleVisible, and call refresh to redraw after changing the infos themselves.
 */
package com.tencent.bugsubmit.sgame.ui.submit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGToggleInfo;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

public class BSSGToggleListView extends FrameLayout {

    public BSSGToggleListView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_toggle_list, this, true);
        init();
    }

    public BSSGToggleListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_toggle_list, this, true);
        init();
    }

    public BSSGToggleListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_toggle_list, this, true);
        init();
    }

    /**
     * Created in init, which every constructor runs.
     */
    private AttachInfoAdapter mAdapter;

    private void init() {
        mAdapter = new AttachInfoAdapter();
        RecyclerView toggleListView = findViewById(R.id.toggle_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toggleListView.setLayoutManager(linearLayoutManager);
        toggleListView.setAdapter(mAdapter);
    }

    /**
     * isMulti false turns the row into a single choice; the list is kept by reference, so taps
     * change the caller's objects.
     */
    public void setData(List<BSSGToggleInfo> bssgToggleInfos, boolean isMulti) {
        if (mAdapter != null) {
            mAdapter.setData(bssgToggleInfos, isMulti);
        }
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    public void setRequired(boolean isReq) {
        findViewById(R.id.tv_required).setVisibility(isReq ? VISIBLE : GONE);
    }

    /**
     * Both values are pixels: the first sets the width and height of each toggle, the second the
     * text size of its name.
     */
    public void setSize(float toggleSize, float toggleNameSize) {
        mAdapter.setSize(toggleSize, toggleNameSize);
    }

    /**
     * A visible title gives the list a 6 dp top margin, and a hidden one gives 0 so the list moves
     * up into its place; the other margins are left as they were.
     */
    public void setTitleVisible(boolean isShow) {
        RecyclerView recyclerView = findViewById(R.id.toggle_list);
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) recyclerView.getLayoutParams();
        if (isShow) {
            findViewById(R.id.tv_title).setVisibility(VISIBLE);
            layoutParams.setMargins(layoutParams.leftMargin, BSSGUtil.dpToPx(6),
                    layoutParams.rightMargin, layoutParams.bottomMargin);
        } else {
            findViewById(R.id.tv_title).setVisibility(GONE);
            layoutParams.setMargins(layoutParams.leftMargin, BSSGUtil.dpToPx(0),
                    layoutParams.rightMargin, layoutParams.bottomMargin);

        }
        // Setting the params again is what applies the changed margin to the list.
        recyclerView.setLayoutParams(layoutParams);
    }

    public void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnToggleClickListener(OnToggleClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnToggleClickListener(listener);
        }
    }


    private static class AttachInfoAdapter extends RecyclerView.Adapter<AttachInfoViewHolder> {

        private List<BSSGToggleInfo> mData = new ArrayList<>();
        /**
         * Defaults are multi-choice with a 21 dp toggle and 14 dp text, converted to pixels when
         * the adapter is created.
         */
        private boolean mIsMulti = true;
        private float mToggleSize = BSSGUtil.dpToPx(21);
        private float mTextSize = BSSGUtil.dpToPx(14);
        private OnToggleClickListener mListener;

        /**
         * Stores the list by reference and redraws all rows.
         */
        public void setData(List<BSSGToggleInfo> data, boolean isMulti) {
            mData = data;
            mIsMulti = isMulti;
            notifyDataSetChanged();
        }

        public void setSize(float toggleSize, float textSize) {
            mToggleSize = toggleSize;
            mTextSize = textSize;
            notifyDataSetChanged();
        }

        public void setOnToggleClickListener(OnToggleClickListener listener) {
            mListener = listener;
        }

        @NonNull
        @Override
        public AttachInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.basg_item_toggle, parent, false);
            return new AttachInfoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AttachInfoViewHolder holder, int position) {
            BSSGToggleInfo toggleInfo = mData.get(position);
            // The selected state shows the checked flag, and disabled infos get a disabled toggle.
            holder.toggle.setSelected(toggleInfo.isChecked());
            holder.toggle.setEnabled(!toggleInfo.isDisabled());
            holder.name.setText(toggleInfo.getName());
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            // The float size is truncated to whole pixels, so 52.5 becomes 52.
            holder.toggle.getLayoutParams().width = (int) mToggleSize;
            holder.toggle.getLayoutParams().height = (int) mToggleSize;
            // A tap on the toggle is forwarded to the row, so both go through the one handler
            // below.
            holder.toggle.setOnClickListener(v -> holder.itemView.performClick());
            // The handler uses the info bound at this position; for a disabled info it returns
            // with no change and no callback.
            holder.itemView.setOnClickListener(v -> {
                if (toggleInfo.isDisabled()) {
                    return;
                }
                toggleInfo.setChecked(!toggleInfo.isChecked());
                holder.toggle.setSelected(toggleInfo.isChecked());
                // In single-choice mode every other info is unchecked and all rows redraw. With A
                // checked, a tap on B leaves only B checked, and a second tap on B leaves nothing
                // checked.
                if (!mIsMulti) {
                    for (BSSGToggleInfo item : mData) {
                        if (item != toggleInfo) {
                            item.setChecked(false);
                        }
                    }
                    notifyDataSetChanged();
                }
                // The listener is called after the flag has changed, so it sees the new checked
                // state.
                if (mListener != null) {
                    mListener.onClick(toggleInfo);
                }
            });
        }


        @Override
        public int getItemCount() {
            return mData.size();
        }

    }


    /**
     * Holds the toggle button and name label of one row, found once when the row is created.
     */
    private static class AttachInfoViewHolder extends RecyclerView.ViewHolder {

        Button toggle;
        TextView name;

        public AttachInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            toggle = itemView.findViewById(R.id.toggle);
            name = itemView.findViewById(R.id.tv_toggle_name);
        }
    }

    /**
     * Called with the tapped info after its checked state has been updated.
     */
    public interface OnToggleClickListener {
        void onClick(BSSGToggleInfo info);
    }

}
