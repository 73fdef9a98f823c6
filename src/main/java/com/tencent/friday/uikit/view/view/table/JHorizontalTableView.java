package com.tencent.friday.uikit.view.view.table;

import android.content.Context;
import android.widget.GridView;

import com.tencent.friday.uikit.jce.UnityKit.UKTableView;

/**
 * A table whose cells stand in one row.
 */
public class JHorizontalTableView extends JVerticalTableview {
    public JHorizontalTableView(Context context, UKTableView tableView, boolean isCallback) {
        super(context, tableView, isCallback, row(context, tableView));
    }

    private static GridView row(Context context, UKTableView tableView) {
        GridView row = new GridView(context);
        row.setNumColumns(Math.max(1, tableView.cells != null ? tableView.cells.size() : 0));
        return row;
    }
}
