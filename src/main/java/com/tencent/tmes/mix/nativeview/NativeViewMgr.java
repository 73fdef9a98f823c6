/*
 * Gives every lifecycle and playback hook of AbstractVideoMixView an empty body, so calling any of
 * them has no effect and setData ignores the entry bean it receives.
 */
package com.tencent.tmes.mix.nativeview;

import android.content.Context;
import android.view.View;

import com.tencent.tmes.mix.base.AbstractVideoMixView;
import com.tencent.tmes.mix.base.MixVideoEntryBean;

public class NativeViewMgr extends AbstractVideoMixView {
    public NativeViewMgr(Context context) {
        super(context);
    }

    @Override
    public void init() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void exit() {

    }

    /**
     * Callers get null here rather than a View.
     */
    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setData(MixVideoEntryBean entryBean) {

    }

    @Override
    public void onDestroyed() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

    }
}
