/*
 * Full-screen loading page inflated from bssg_layout_loading. It is created invisible and made
 * visible only 150 ms after onViewCreated, with the base page background cleared.
 */
package com.tencent.bugsubmit.sgame.ui.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;

/**
 * 全屏加载框，创建后延迟150ms再显示
 */
public class BSSGFloatLoadingView extends BSSGBasePage {

    public BSSGFloatLoadingView(@NonNull Context context) {
        super(context);
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The delayed post goes through the base page's mHandler, and nothing in this class
        // cancels it.
        mHandler.postDelayed(() -> {
            setVisibility(View.VISIBLE);
        }, 150);
        clearPageBackground();
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_loading, this, false);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
