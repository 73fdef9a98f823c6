package com.tencent.tmes.mix.base;

import android.content.Context;
import android.view.View;

/**
 * One kind of mix video view (web or native). The constructor calls init(), so the view exists
 * before setData.
 */
public abstract class AbstractVideoMixView implements LifecycleImp {

    private final Context mContext;

    public AbstractVideoMixView(Context context) {
        mContext = context;
        init();
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void init();

    public abstract void setData(MixVideoEntryBean entryBean);

    public abstract View getView();

    public abstract void start();

    public abstract void stop();

    public abstract void exit();
}
