package com.tencent.friday.uikit.view.view.table;

import android.widget.AdapterView;

import com.tencent.friday.uikit.view.ILifeCycle;

/**
 * A table of a page or an info window: the list view that shows its cells, and its id.
 */
public interface IJTableView extends ILifeCycle {
    AdapterView getView();

    int getId();

    void setOuterItemClickListener(AdapterView.OnItemClickListener listener);
}
