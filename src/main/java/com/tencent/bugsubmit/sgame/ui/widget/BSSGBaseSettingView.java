/*
 * A settings panel with four radio buttons that store template-popup choices through BSSGSPUtil.
 * The buttons work as two pairs: popup or no popup, and, when there is no popup, fill with the
 * default template or with the last submission. Every click writes both keys of its pair and then
 * calls loadMenusKey, which reads all four buttons' checked and enabled states back from storage,
 * so storage alone decides what is shown.
 */
package com.tencent.bugsubmit.sgame.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;

/**
 * 基础设置试图
 */
public class BSSGBaseSettingView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "BSSGBugTemplateSelectPanel";
    private RadioButton popupTemplatesCb;
    private RadioButton noPopupTemplatesCb;
    private RadioButton noPopupDefaultCb;
    private RadioButton noPopupLastlyCb;

    public BSSGBaseSettingView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflated without attaching, then added by hand after the menus are wired.
        View baseSettingView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_panel_base_setting, this, false);
        initMenus(baseSettingView);
        this.addView(baseSettingView);
    }

    private void initMenus(View baseSettingView) {
        popupTemplatesCb = baseSettingView.findViewById(R.id.cb_first_menu);
        noPopupTemplatesCb = baseSettingView.findViewById(R.id.cb_second_menu);
        noPopupDefaultCb = baseSettingView.findViewById(R.id.cb_third_menu);
        noPopupLastlyCb = baseSettingView.findViewById(R.id.cb_forth_menu);
        // The first pair is always enabled. The second pair's enabled state is set only in
        // loadMenusKey.
        popupTemplatesCb.setEnabled(true);
        noPopupTemplatesCb.setEnabled(true);
        loadMenusKey();
        popupTemplatesCb.setOnClickListener(this);
        noPopupTemplatesCb.setOnClickListener(this);
        noPopupDefaultCb.setOnClickListener(this);
        noPopupLastlyCb.setOnClickListener(this);
    }

    /**
     * When the popup key is set, the second pair is disabled. When the no-popup key is set, it is
     * enabled, and this check runs last, so it wins if both keys are true. If neither key is true,
     * the enabled state stays as it was.
     */
    private void loadMenusKey() {
        popupTemplatesCb.setChecked(BSSGSPUtil.getKeyPopupTemplatesSelect());
        noPopupTemplatesCb.setChecked(BSSGSPUtil.getKeyNoPopupTemplatesSelect());
        if (BSSGSPUtil.getKeyPopupTemplatesSelect()) {
            noPopupDefaultCb.setEnabled(false);
            noPopupLastlyCb.setEnabled(false);
        }
        if (BSSGSPUtil.getKeyNoPopupTemplatesSelect()) {
            noPopupDefaultCb.setEnabled(true);
            noPopupLastlyCb.setEnabled(true);
        }
        noPopupDefaultCb.setChecked(BSSGSPUtil.getKeyNoPopupDefault());
        noPopupLastlyCb.setChecked(BSSGSPUtil.getKeyNoPopupLastly());
        BSSGLog.i(TAG, "加载基础菜单的值 弹出模版选择：" + BSSGSPUtil.getKeyPopupTemplatesSelect() + "不弹出模版选择：" + BSSGSPUtil.getKeyNoPopupTemplatesSelect() + "创建缺陷页面填充为默认模版：" + BSSGSPUtil.getKeyNoPopupDefault() + "创建缺陷页面填充为上次提单：" + BSSGSPUtil.getKeyNoPopupLastly());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Setting the chosen key true and its partner false, then reloading, clears the partner
        // button's check from stored state.
        if (id == R.id.cb_first_menu) {
            BSSGLog.i(TAG, "点击 弹出缺陷模版选择 菜单");
            BSSGSPUtil.setKeyPopupTemplatesSelect(true);
            BSSGSPUtil.setKeyNoPopupTemplatesSelect(false);
            loadMenusKey();
        } else if (id == R.id.cb_second_menu) {
            BSSGLog.i(TAG, "点击 不弹出缺陷模版选择 菜单");
            BSSGSPUtil.setKeyPopupTemplatesSelect(false);
            BSSGSPUtil.setKeyNoPopupTemplatesSelect(true);
            loadMenusKey();
        } else if (id == R.id.cb_third_menu) {
            BSSGLog.i(TAG, "点击 不弹出缺陷模版默认选择填充为默认模版 菜单");
            BSSGSPUtil.setKeyNoPopupDefault(true);
            BSSGSPUtil.setKeyNoPopupLastly(false);
            loadMenusKey();
        } else if (id == R.id.cb_forth_menu) {
            BSSGLog.i(TAG, "点击 不弹出缺陷模版默认选择填充为最近提单 菜单");
            BSSGSPUtil.setKeyNoPopupDefault(false);
            BSSGSPUtil.setKeyNoPopupLastly(true);
            loadMenusKey();
        }
    }
}
