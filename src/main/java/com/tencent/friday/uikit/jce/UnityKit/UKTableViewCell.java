package com.tencent.friday.uikit.jce.UnityKit;

import java.util.ArrayList;

/**
 * One cell of a table: its labels and images, placed by their rects within the cell. A UnityKit
 * message struct; JceParser tags its fields in this order.
 */
public final class UKTableViewCell {
    public ArrayList<UKLabel> labels;
    public ArrayList<UKImageView> imageViews;
    static final String[] TAGS = {"labels", "imageViews"};
}
