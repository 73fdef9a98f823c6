/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the app's image loader, which the
 * engine asks for the images of the page.
 */
package com.tencent.mtt.hippy.adapter.image;

public abstract class HippyImageLoader {
    public interface Callback {
        void onRequestSuccess(HippyDrawable drawable);
    }

    public abstract void fetchImage(String url, Callback requestCallback, Object param);
}
