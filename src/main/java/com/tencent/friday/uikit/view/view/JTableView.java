/*
 * Chooses a horizontal or vertical IJTableView from a UKTableView description and forwards the
 * view, id and item-click listener to it.
 */
package com.tencent.friday.uikit.view.view;

import android.content.Context;
import android.widget.AdapterView;

import com.tencent.friday.uikit.jce.UnityKit.UKTableView;
import com.tencent.friday.uikit.view.view.table.IJTableView;
import com.tencent.friday.uikit.view.view.table.JHorizontalTableView;
import com.tencent.friday.uikit.view.view.table.JVerticalTableview;

public class JTableView {

    private IJTableView tableView;


    /**
     * This constructor passes true for isCallback.
     */
    public JTableView(Context context, UKTableView tableViewInit) {
        init(context, tableViewInit, true);
    }

    public JTableView(Context context, UKTableView tableViewInit, boolean isCallback) {
        init(context, tableViewInit, isCallback);
    }

    private void init(Context context, UKTableView tableViewInit, boolean isCallback) {
        // A null description leaves tableView null; the accessors then return null or -1, and
        // setting a listener does nothing.
        if (tableViewInit == null) return;
        // The table is horizontal only when the flag is present and true; a missing flag gives a
        // vertical table.
        if (tableViewInit.getHorizontal() != null && tableViewInit.getHorizontal().getVal()) {
            tableView = new JHorizontalTableView(context, tableViewInit, isCallback);
        } else {
            tableView = new JVerticalTableview(context, tableViewInit, isCallback);
        }
    }

    public IJTableView getTableView() {
        return tableView;
    }

    public android.widget.AdapterView getView() {
        if (tableView == null) return null;
        return tableView.getView();
    }

    public int getId() {
        if (tableView == null) return -1;
        return tableView.getId();
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (tableView == null) return;
        tableView.setOuterItemClickListener(listener);
    }

}
