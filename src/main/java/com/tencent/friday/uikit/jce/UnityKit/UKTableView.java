package com.tencent.friday.uikit.jce.UnityKit;

import java.util.ArrayList;

/**
 * A table: a vertical list or a horizontal row of cells of one size. A UnityKit message struct;
 * JceParser tags its fields in this order.
 */
public final class UKTableView {
    public UKInt id;
    public UKRect rect;
    public UKColor backgroundColor;
    public UKBool invisible;
    public int zIndex;
    public UKBool horizontal;
    public UKSize cellSize;
    public ArrayList<UKTableViewCell> cells;
    static final String[] TAGS = {"id", "rect", "backgroundColor", "invisible", "zIndex", "horizontal", "cellSize", "cells"};

    public UKInt getId() {
        return id;
    }

    public UKRect getRect() {
        return rect;
    }

    public UKColor getBackgroundColor() {
        return backgroundColor;
    }

    public UKBool getInvisible() {
        return invisible;
    }

    public int getZIndex() {
        return zIndex;
    }

    public UKBool getHorizontal() {
        return horizontal;
    }
}
