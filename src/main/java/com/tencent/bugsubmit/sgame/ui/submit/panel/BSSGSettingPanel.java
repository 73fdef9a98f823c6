/*
 * Shows a full-screen settings dialog sized from the screen, with a menu list and a container that
 * shows the view of the selected menu. The constructor flag picks which settings view is offered.
 * initMenus builds the list with that single entry already selected and its view already in the
 * container. The inner adapter swaps the container's view and the selection highlight when a
 * different entry is tapped.
 */
package com.tencent.bugsubmit.sgame.ui.submit.panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGSettingMenu;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.ui.widget.BSSGBaseSettingView;
import com.tencent.bugsubmit.sgame.ui.widget.BSSGTransformSettingView;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置面板
 */
public class BSSGSettingPanel extends BSSGBasePage {

    // 中心内容容器
    private FrameLayout mContainerFL;

    // 是否可转内容
    private boolean mIsBugTransformMode;

    /**
     * isBugTransformMode decides in initMenus whether the settings entry uses
     * BSSGTransformSettingView (true) or BSSGBaseSettingView (false).
     */
    public BSSGSettingPanel(Context context, boolean isBugTransformMode) {
        super(context);
        mIsBugTransformMode = isBugTransformMode;
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_panel_setting, this, false);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        clearPageBackground();

        // initLayout must run before initMenus, because it binds mContainerFL, into which
        // initMenus adds the first menu's view.
        initLayout();

        initTitleAndEvent();

        initMenus();
    }

    /**
     * 初始化目录
     */
    private void initMenus() {
        List<BSSGSettingMenu> menus = new ArrayList<>();
        if (mIsBugTransformMode) {
            // Bug转工单模式
            BSSGSettingMenu bssgSettingMenu = new BSSGSettingMenu(BSSGUtil.getString(R.string.bssg_base_setting), new BSSGTransformSettingView(getContext()), true);
            // The entry is created selected and its view is added to the container at once, so the
            // first screen already matches the highlighted row.
            menus.add(bssgSettingMenu);
            mContainerFL.addView(bssgSettingMenu.getView());
        } else {
            // 主动提交模式
            BSSGSettingMenu bssgSettingMenu = new BSSGSettingMenu(BSSGUtil.getString(R.string.bssg_base_setting), new BSSGBaseSettingView(getContext()), true);
            menus.add(bssgSettingMenu);
            mContainerFL.addView(bssgSettingMenu.getView());
        }

        RecyclerView mSettingMenuRV = findViewById(R.id.rv_setting_list);
        mSettingMenuRV.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter holds the same menus list, so the selection flags it flips are the objects
        // created here.
        SettingMenuAdapter settingMenuAdapter = new SettingMenuAdapter(menus);
        mSettingMenuRV.setAdapter(settingMenuAdapter);
    }

    private void initLayout() {
        mContainerFL = findViewById(R.id.fl_menu_container);

        // 设置动态长宽
        ConstraintLayout mLayoutCL = findViewById(R.id.cl_layout);
        ViewGroup.LayoutParams layoutParams = mLayoutCL.getLayoutParams();
        int screenWidth = BSSGUtil.getScreenWidth();
        int screenHeight = BSSGUtil.getScreenHeight();
        // Size scales with the screen; for 1920×1080, 1920*1004/1280 = 1506 px wide and
        // 1080*601/720 = 901 px high, with integer division dropping the .5.
        layoutParams.width = screenWidth * 1004 / 1280;
        layoutParams.height = screenHeight * 601 / 720;
        mLayoutCL.setLayoutParams(layoutParams);
    }

    private void initTitleAndEvent() {
        // 关闭按钮
        findViewById(R.id.iv_close).setOnClickListener(v -> closePage());
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean withAnimation() {
        return false;
    }

    /**
     * Lists the menus and moves the selection on tap: the tapped menu's view replaces the
     * container's content and every row is rebound to redraw the highlight.
     */
    private class SettingMenuAdapter extends RecyclerView.Adapter<SettingMenuAdapter.SettingMenuViewHolder> {

        private final List<BSSGSettingMenu> dataList;

        SettingMenuAdapter(List<BSSGSettingMenu> data) {
            this.dataList = data;
        }

        @NonNull
        @Override
        public SettingMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bssg_item_setting_menu, parent, false);
            return new SettingMenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SettingMenuViewHolder holder, int position) {
            holder.bind(position, this);
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }

        class SettingMenuViewHolder extends RecyclerView.ViewHolder {

            /**
             * 标题
             */
            final TextView titleTv;
            /**
             * 背景
             */
            final ImageView bgIv;

            /**
             * 选中时的背景
             */
            final Drawable bg;

            public SettingMenuViewHolder(@NonNull View itemView) {
                super(itemView);
                titleTv = itemView.findViewById(R.id.tv_title);
                bgIv = itemView.findViewById(R.id.tv_bg);
                // Each holder loads the selected-state drawable once; its bounds use the item's
                // layout width and three times its layout height.
                bg = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.bssg_setting_item_selected, null);
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                if (bg != null) {
                    bg.setBounds(0, 0, params.width, params.height * 3);
                }
            }

            public void bind(int position, SettingMenuAdapter adapter) {
                final BSSGSettingMenu bssgSettingMenu = dataList.get(position);
                titleTv.setText(bssgSettingMenu.getTitle());
                // Only the selected menu gets the background; other rows are bound with null,
                // which clears any highlight left on a recycled holder.
                bgIv.setImageDrawable(bssgSettingMenu.getSelected() ? bg : null);
                itemView.setOnClickListener(v -> {
                    if (bssgSettingMenu.getSelected()) {
                        // 已选中无需执行后续操作
                        return;
                    }
                    // Only the first selected entry is cleared; every path that sets a selection
                    // clears the old one first, so at most one entry is ever selected.
                    for (BSSGSettingMenu item : dataList) {
                        if (item.getSelected()) {
                            item.setSelected(false);
                            break;
                        }
                    }
                    // The container holds a single menu view: the old one is removed before the
                    // tapped menu's view is added.
                    mContainerFL.removeAllViews();
                    mContainerFL.addView(bssgSettingMenu.getView());
                    bssgSettingMenu.setSelected(true);
                    // The whole list is rebound because both the previously selected row and the
                    // new one need their background changed.
                    adapter.notifyDataSetChanged();
                });
            }
        }
    }
}
