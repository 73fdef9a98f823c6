package com.tencent.friday.uikit.view.view.table;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tencent.friday.uikit.common.ScreenUtils;
import com.tencent.friday.uikit.jce.UnityKit.UKImageView;
import com.tencent.friday.uikit.jce.UnityKit.UKLabel;
import com.tencent.friday.uikit.jce.UnityKit.UKTableView;
import com.tencent.friday.uikit.jce.UnityKit.UKTableViewCell;
import com.tencent.friday.uikit.view.style.ViewStyle;
import com.tencent.friday.uikit.view.view.JImageView;
import com.tencent.friday.uikit.view.view.JLabel;

import java.util.ArrayList;

/**
 * A table whose cells stand in a scrolling column. Each cell holds its labels and images at their
 * rects. With isCallback, a tapped cell goes to the outer item-click listener.
 */
public class JVerticalTableview implements IJTableView {
    private final AbsListView mView;
    private int mId = -1;
    private AdapterView.OnItemClickListener mOuterListener;

    public JVerticalTableview(Context context, UKTableView tableView, boolean isCallback) {
        this(context, tableView, isCallback, new ListView(context));
    }

    protected JVerticalTableview(Context context, UKTableView tableView, boolean isCallback, AbsListView view) {
        mView = view;
        if (tableView.getId() != null) {
            mId = tableView.getId().getVal();
        }
        ViewStyle.setBaseViewStyle(view, tableView.getBackgroundColor(), tableView.getInvisible(),
                tableView.getRect(), tableView.getZIndex());
        view.setAdapter(new CellAdapter(context, tableView));
        if (isCallback) {
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                    if (mOuterListener != null) {
                        mOuterListener.onItemClick(parent, cell, position, id);
                    }
                }
            });
        }
    }

    @Override
    public AdapterView getView() {
        return mView;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void setOuterItemClickListener(AdapterView.OnItemClickListener listener) {
        mOuterListener = listener;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRemoveFromParent() {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    /** Makes each cell's view from its description, at the table's cell size. */
    private static class CellAdapter extends BaseAdapter {
        private final Context mContext;
        private final ArrayList<UKTableViewCell> mCells;
        private final int mWidth;
        private final int mHeight;

        CellAdapter(Context context, UKTableView tableView) {
            mContext = context;
            mCells = tableView.cells != null ? tableView.cells : new ArrayList<UKTableViewCell>();
            mWidth = tableView.cellSize != null ? ScreenUtils.dip2px(tableView.cellSize.getWidth().getVal()) : ViewGroup.LayoutParams.MATCH_PARENT;
            mHeight = tableView.cellSize != null ? ScreenUtils.dip2px(tableView.cellSize.getHeight().getVal()) : ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getCount() {
            return mCells.size();
        }

        @Override
        public Object getItem(int position) {
            return mCells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbsoluteLayout cell = new AbsoluteLayout(mContext);
            cell.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
            UKTableViewCell ukCell = mCells.get(position);
            if (ukCell.labels != null) {
                for (UKLabel label : ukCell.labels) {
                    cell.addView(new JLabel(mContext, label, false));
                }
            }
            if (ukCell.imageViews != null) {
                for (UKImageView image : ukCell.imageViews) {
                    cell.addView(new JImageView(mContext, image, false));
                }
            }
            return cell;
        }
    }
}
