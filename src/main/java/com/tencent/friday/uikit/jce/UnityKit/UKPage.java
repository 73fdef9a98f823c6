package com.tencent.friday.uikit.jce.UnityKit;

import java.util.ArrayList;

/**
 * A page and the views on it. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKPage {
    public UKInt id;
    public UKRect rect;
    public UKColor backgroundColor;
    public UKBool invisible;
    public ArrayList<UKMapView> mapViews;
    public ArrayList<UKLabel> labels;
    public ArrayList<UKButton> buttons;
    public ArrayList<UKImageView> imageViews;
    public ArrayList<UKTableView> tableViews;
    public ArrayList<UKTextBox> textBoxes;
    public ArrayList<UKLoadingView> loadingViews;
    public ArrayList<UKCheckBox> checkBoxes;
    public ArrayList<UKViewGroup> viewGroups;
    static final String[] TAGS = {"id", "rect", "backgroundColor", "invisible", "mapViews", "labels", "buttons", "imageViews", "tableViews", "textBoxes", "loadingViews", "checkBoxes", "viewGroups"};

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

    public ArrayList<UKMapView> getMapViews() {
        return mapViews;
    }

    public ArrayList<UKLabel> getLabels() {
        return labels;
    }

    public ArrayList<UKButton> getButtons() {
        return buttons;
    }

    public ArrayList<UKImageView> getImageViews() {
        return imageViews;
    }

    public ArrayList<UKTableView> getTableViews() {
        return tableViews;
    }

    public ArrayList<UKTextBox> getTextBoxes() {
        return textBoxes;
    }

    public ArrayList<UKLoadingView> getLoadingViews() {
        return loadingViews;
    }

    public ArrayList<UKCheckBox> getCheckBoxes() {
        return checkBoxes;
    }

    public ArrayList<UKViewGroup> getViewGroups() {
        return viewGroups;
    }
}
