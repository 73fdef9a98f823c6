package com.tencent.friday.uikit.jce.UnityKit;

/**
 * The window a map marker shows when it is tapped: a table, and the offset of its top-left corner
 * from the marker's position. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKMarkerInfoWindow {
    public UKTableView tableView;
    public UKPoint offset;
    static final String[] TAGS = {"tableView", "offset"};

    public UKTableView getTableView() {
        return tableView;
    }

    public UKPoint getOffset() {
        return offset;
    }
}
