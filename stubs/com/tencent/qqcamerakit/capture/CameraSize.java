/*
 * Stand-in for the QQ camera kit's (com.tencent.qqcamerakit) preview size, the maker's SDK: a width
 * and a height.
 */
package com.tencent.qqcamerakit.capture;

public class CameraSize {
    public final int width;
    public final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
