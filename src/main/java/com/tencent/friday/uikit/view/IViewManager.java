/*
 * Contract for binding a host Activity to the view layer and for releasing it.
 */
package com.tencent.friday.uikit.view;

import android.app.Activity;

public interface IViewManager {
    void setActivity(Activity activity);

    void release();
}
