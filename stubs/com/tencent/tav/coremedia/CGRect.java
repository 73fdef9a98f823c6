/* Stand-in for TAV's rectangle type (the maker's video-editing library is not rebuilt). */
package com.tencent.tav.coremedia;

public class CGRect {
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public CGRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
