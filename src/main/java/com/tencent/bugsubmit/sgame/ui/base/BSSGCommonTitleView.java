/*
 * Title bar inflated from a layout that holds a title text, a back button and a menu container.
 * Clicking the back button calls the registered OnBackPressedCallback if one is set. The other
 * methods change the title text, its gravity, the back button's visibility and the menu
 * container's children.
 */
package com.tencent.bugsubmit.sgame.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.bugsubmit.sgame.R;

public class BSSGCommonTitleView extends FrameLayout {

    private final TextView mTitleTextView;
    private final View mBackButton;
    private OnBackPressedCallback mOnBackPressedCallback;
    /**
     * Package-private, so classes in this package can reach the menu container directly.
     */
    LinearLayout mMenuContainer;
    private final View mRootView;

    public BSSGCommonTitleView(@NonNull Context context) {
        super(context);

        // Inflating with this view as root attaches the layout to it and returns this view, so the
        // lookups below search this title bar.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_common_title, this);
        mTitleTextView = mRootView.findViewById(R.id.tv_title);
        mBackButton = mRootView.findViewById(R.id.btn_back);
        mMenuContainer = mRootView.findViewById(R.id.menu_container);

        // With no callback registered, the click does nothing. BSSGBasePage registers itself.
        mBackButton.setOnClickListener(view -> {
            if (mOnBackPressedCallback != null) {
                mOnBackPressedCallback.onBackPressed();
            }
        });
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setOnBackPressedCallback(OnBackPressedCallback callback) {
        mOnBackPressedCallback = callback;
    }

    public void addMenu(View menu) {
        // Menus are appended in call order. A view that already has a parent makes addView throw.
        mMenuContainer.addView(menu);
    }

    public void removeMenu(View menu) {
        mMenuContainer.removeView(menu);
    }

    public void removeAllMenu() {
        mMenuContainer.removeAllViews();
    }

    public void showBackButton() {
        mBackButton.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        // GONE rather than INVISIBLE, so the hidden back button takes no space and the title can
        // move over.
        mBackButton.setVisibility(View.GONE);
    }

    public void setTitleGravity(int gravity) {
        mTitleTextView.setGravity(gravity);
    }

    public interface OnBackPressedCallback {
        void onBackPressed();
    }
}
