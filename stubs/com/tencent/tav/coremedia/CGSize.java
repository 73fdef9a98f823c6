/* Stand-in for TAV's size type (the maker's video-editing library is not rebuilt). */
package com.tencent.tav.coremedia;

public class CGSize {
    public float width;
    public float height;

    public CGSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
