package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A view to add to a page. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKPageMethod_addView {
    public UKLabel label;
    public UKButton button;
    public UKImageView imageView;
    public UKMapView mapView;
    public UKTextBox textBox;
    public UKTableView tableView;
    public UKLoadingView loadingView;
    public UKViewGroup viewGroup;
    public UKCheckBox checkBox;
    static final String[] TAGS = {"label", "button", "imageView", "mapView", "textBox", "tableView", "loadingView", "viewGroup", "checkBox"};

    public UKLabel getLabel() {
        return label;
    }

    public UKButton getButton() {
        return button;
    }

    public UKImageView getImageView() {
        return imageView;
    }

    public UKMapView getMapView() {
        return mapView;
    }

    public UKTextBox getTextBox() {
        return textBox;
    }

    public UKTableView getTableView() {
        return tableView;
    }

    public UKLoadingView getLoadingView() {
        return loadingView;
    }

    public UKViewGroup getViewGroup() {
        return viewGroup;
    }

    public UKCheckBox getCheckBox() {
        return checkBox;
    }
}
