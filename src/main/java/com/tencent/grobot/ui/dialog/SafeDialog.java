/*
 * A base dialog that sizes its window to the screen. In its constructor it calls initView and then
 * initData, but only when the context is a live Activity or when checking that throws.
 * showCustomDialog and dismissCustomDialog wrap show and dismiss and log failures instead of
 * throwing. Dismissal runs the destoryView hook first.
 */
package com.tencent.grobot.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ViewUtils;

public abstract class SafeDialog extends Dialog {
    protected Context context;

    public SafeDialog(Context context) {
        this(context, 0);
    }

    public SafeDialog(Context context, int theme) {
        super(context, theme);
        try {
            ViewUtils.setFullScreen(getWindow());
            // A non-Activity context, or one that is finishing or destroyed, returns early. That
            // leaves context null and skips both init hooks.
            if (!(context instanceof Activity))
                return;
            if (((Activity)context).isFinishing())
                return;
            if (Build.VERSION.SDK_INT >= 18) {
                if (((Activity)context).isDestroyed())
                    return;
            }
        } catch (Exception e) {
            TLog.d("TGClubDialog", ".isFinishing " + e);
        }
        // context is assigned before the hooks run, because subclasses and setFullScreen read it
        // from inside initView.
        this.context = context;
        initView();
        initData();
    }

    protected abstract void initView();

    protected void initData() {}

    public void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // The width and height are written into the window's attribute object in place. They
            // come from the screen size on API 18 and above, and from the pixel helpers below
            // that.
            if (Build.VERSION.SDK_INT > 17) {
                localLayoutParams.width = (ViewUtils.getScreenSize(this.context).x);
                localLayoutParams.height = (ViewUtils.getScreenSize(this.context).y);
            } else {
                localLayoutParams.width = ViewUtils.getScreenWithPixels(this.context);
                localLayoutParams.height = ViewUtils.getScreenHeightPixels(this.context);
            }
        }
    }

    public void showCustomDialog() {
        try {
            if (!isShowing()) {
                show();
            }
        } catch (Exception e) {
            TLog.e("TGClubVDialog", "mDialog.show();" + e);
        }
    }

    public void dismissCustomDialog() {
        try {
            TLog.d("TGClubVDialog", "dismissCustomDialog");
            destoryView();
            dismiss();
        } catch (Exception e) {
            TLog.e("TGClubVDialog", "mDialog.dismiss();" + e);
        }
    }

    protected void destoryView() {}

    @Override
    public void onBackPressed() {
        // If the dialog is cancelable, super.onBackPressed already cancels it. dismissCustomDialog
        // then also runs destoryView and any subclass override.
        super.onBackPressed();
        dismissCustomDialog();
    }
}
