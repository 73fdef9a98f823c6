/*
 * Settings panel whose three radio buttons mirror two stored preferences: the first two together
 * show one boolean, whether the bug search panel pops up, and the third shows whether the last
 * used filter is reused. Every click writes the new value through BSSGSPUtil and then repaints all
 * three buttons from storage. What is shown therefore always comes from the stored values, not
 * from a button's own checked state.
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
 * 转移设置面板，包含三个菜单选项 继承于FrameLayout
 */
public class BSSGTransformSettingView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "BSSGBugTransformSelectPanel";//当前TAG

    private RadioButton popupPanelCb;//第一个选项 弹出bug单搜索面板

    private RadioButton noPopupPanelCb;//第二个选项 不弹出bug单搜索面板

    private RadioButton noPopupLastCb;//第三个选项 记住我上次使用的筛选项

    public BSSGTransformSettingView(Context context) {
        super(context);

        initView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cb_first_menu) {//点击弹出bug单搜索面板菜单
            BSSGLog.i(TAG, "点击 弹出bug单搜索面板 菜单");
            BSSGSPUtil.setKeyPopupBugPanelSelect(true);
            loadMenusKey();
        } else if (id == R.id.cb_second_menu) {//点击不弹出bug单搜索面板 菜单
            BSSGLog.i(TAG, "点击 不弹出bug单搜索面板 菜单");
            BSSGSPUtil.setKeyPopupBugPanelSelect(false);
            loadMenusKey();
        } else if (id == R.id.cb_third_menu) {//点击使用上次筛选项 菜单
            BSSGLog.i(TAG, "点击 记住我上次使用的筛选项 菜单");
            // A RadioButton click by itself only ever checks the button, so this option is toggled
            // by flipping the stored flag; the repaint that follows is what can show it unchecked
            // again.
            BSSGSPUtil.setKeyUseLastBugFilter(!BSSGSPUtil.getKeyUseLastBugFilter());
            loadMenusKey();
        }
    }

    /**
     * 初始化当前视图
     */
    private void initView() {
        // Inflated with attachToRoot false so the returned view is the layout's root, which is
        // searched for the buttons and then added explicitly.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_panel_transform_setting, this, false);
        initMenus(contentView);

        addView(contentView);
    }

    /**
     * 初始化面板里的菜单
     *
     * @param rootView 根布局
     */
    private void initMenus(View rootView) {
        popupPanelCb = rootView.findViewById(R.id.cb_first_menu);
        noPopupPanelCb = rootView.findViewById(R.id.cb_second_menu);
        noPopupLastCb = rootView.findViewById(R.id.cb_third_menu);

        // Must come after the three lookups, since it dereferences every field; setChecked here
        // does not fire the click listeners attached below.
        loadMenusKey();

        popupPanelCb.setOnClickListener(this);
        noPopupPanelCb.setOnClickListener(this);
        noPopupLastCb.setOnClickListener(this);
    }

    /**
     * 读取sp里选项对应的key 并且加载到ui上
     */
    private void loadMenusKey() {
        popupPanelCb.setChecked(BSSGSPUtil.getKeyPopupBugPanelSelect());
        // Always the inverse of the first button, so exactly one of the two is checked for any
        // stored value.
        noPopupPanelCb.setChecked(!BSSGSPUtil.getKeyPopupBugPanelSelect());
        noPopupLastCb.setChecked(BSSGSPUtil.getKeyUseLastBugFilter());

        BSSGLog.i(TAG, "加载基础菜单的值 "
                + "是否弹出bug单搜索面板：" + BSSGSPUtil.getKeyPopupBugPanelSelect()
                + "是否记住我上次使用的筛选项：" + BSSGSPUtil.getKeyUseLastBugFilter());
    }

}
