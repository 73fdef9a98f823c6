package com.tencent.friday.uikit.view.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.tencent.friday.uikit.jce.UnityKit.UKViewGroup;
import com.tencent.friday.uikit.view.ILifeCycle;
import com.tencent.friday.uikit.view.style.ViewStyle;

/**
 * A plain panel on a page: background colour, visibility, rect and z-order, to frame or cover the
 * views below it. It takes no update messages.
 */
public class JViewGroup extends AbsoluteLayout implements ILifeCycle {
    public int id = -1;

    public JViewGroup(Context context, UKViewGroup viewGroup) {
        super(context);
        if (viewGroup.getId() != null) {
            id = viewGroup.getId().getVal();
        }
        ViewStyle.setBaseViewStyle(this, viewGroup.getBackgroundColor(), viewGroup.getInvisible(),
                viewGroup.getRect(), viewGroup.getZIndex());
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRemoveFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
