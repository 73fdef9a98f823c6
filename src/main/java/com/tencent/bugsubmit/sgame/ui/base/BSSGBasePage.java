/*
 * Full-size page built on the floating view with dragging turned off. The constructor builds a
 * root frame that holds a background image and a vertical column. The column holds the title bar
 * and menus (unless full screen), the subclass content view weighted to fill the rest, and an
 * optional spacer as tall as the navigation bar. Attaching to a window starts a slide-in and
 * fade-in. closePage reverses it, then hides the page and runs the base close. The back key, the
 * title bar's back button and the optional close button all lead to closePage.
 */
package com.tencent.bugsubmit.sgame.ui.base;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BSSGBasePage extends BSSGBaseFloatView implements BSSGCommonTitleView.OnBackPressedCallback {
    protected ImageView mBackgroundView;
    protected BSSGCommonTitleView mTitleBar;
    private ImageView closeBtn = null;
    /**
     * Set from the start of closePage until the base close has run. While set, dispatchKeyEvent no
     * longer turns the back key into another close.
     */
    protected boolean mIsClosing = false;

    public BSSGBasePage(@NonNull Context context) {
        super(context);
        setMovable(false);
        FrameLayout rootView = new FrameLayout(context);
        LinearLayout contentLL = new LinearLayout(context);
        contentLL.setOrientation(LinearLayout.VERTICAL);
        mBackgroundView = new ImageView(context);
        mTitleBar = new BSSGCommonTitleView(context);
        // getContentView, isFullScreen and createMenus are called here, before the subclass
        // constructor body runs, so overrides must not rely on fields that constructor assigns.
        View contentView = getContentView();
        // A view may have only one parent, and addView throws otherwise, so a reused content view
        // is detached first.
        if (contentView.getParent() != null) {
            ViewGroup contentViewParent = ((ViewGroup) contentView.getParent());
            contentViewParent.removeView(contentView);
        }
        Space bottomSpace = new Space(context);

        FrameLayout.LayoutParams frameLayoutLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        setLayoutParams(frameLayoutLP);
        FrameLayout.LayoutParams rootViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootView, rootViewLP);

        FrameLayout.LayoutParams backgroundViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(mBackgroundView, backgroundViewLP);

        FrameLayout.LayoutParams contentViewLLLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(contentLL, contentViewLLLP);

        // Full-screen pages get no title bar and no menus. mTitleBar still exists, so title
        // setters still work on a bar that is never shown.
        if (!isFullScreen()) {
            LinearLayout.LayoutParams titleViewLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLL.addView(mTitleBar, titleViewLP);

            List<View> menus = createMenus();
            if (!menus.isEmpty()) {
                for (View menu : menus) {
                    mTitleBar.addMenu(menu);
                }
            }
        }

        LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the content take whatever height the title bar and bottom spacer leave.
        contentLP.weight = 1;
        contentView.setLayoutParams(contentLP);
        contentLL.addView(contentView);

        // 沉浸式导航栏，界面的底部避开系统栏
        if (!isFullScreen() && BSSGUtil.isNavigationAtBottom()) {
            int navigationBarHeight = BSSGUtil.getNavigationBarHeight();
            LinearLayout.LayoutParams spaceLP =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationBarHeight);
            contentLL.addView(bottomSpace, spaceLP);
        }

        mBackgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBackgroundView.setBackgroundResource(R.drawable.bssg_bg_common_page);
        // The title bar's back button routes to onBackPressed, which closes the page.
        mTitleBar.setOnBackPressedCallback(this);

        // Tapping empty page area hides the soft keyboard. Setting the listener also makes the
        // page clickable.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onViewCreated, and with it the entry animation, runs on every attach to a window.
        onViewCreated();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mIsClosing) {
            return super.dispatchKeyEvent(event);
        }
        // Back closes the page only while the manager reports the app in the foreground. Otherwise
        // the key goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && BSSGCoreService.getFloatViewManager().isAppInForeground()) {
            closePage();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected abstract View getContentView();

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean withAnimation() {
        return true;
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    protected void setTitle(String title) {
        mTitleBar.setTitle(title);
    }

    protected void setPageBackground(int res) {
        mBackgroundView.setBackgroundResource(res);
    }

    protected void clearPageBackground() {
        mBackgroundView.setBackground(null);
    }

    protected void onViewCreated() {
        if (!withAnimation()) {
            return;
        }
        // Example: with a 1080 px wide screen the page starts 540 px to the right and fully
        // transparent, then slides to 0 and fades in over 250 ms.
        setTranslationX(BSSGUtil.getScreenWidth() / 2f);
        setAlpha(0f);
        animate().translationX(0)
                .alpha(1.0f)
                .setDuration(250)
                .start();
    }

    @Override
    protected void closePage() {
        mIsClosing = true;
        // Drops every pending task on the page's handler so nothing posted earlier runs during or
        // after the close.
        mHandler.removeCallbacksAndMessages(null);
        if (!withAnimation()) {
            // Without animation the base close runs at once and the flag is cleared straight away.
            super.closePage();
            mIsClosing = false;
            return;
        }
        animate().translationX(BSSGUtil.getScreenWidth() / 2f)
                .alpha(0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        // Hidden before the base close so it does not stay visible at its faded,
                        // shifted position. The qualified super call reaches BSSGFloatView's
                        // closePage, which also fires the close callback.
                        BSSGBasePage.this.setVisibility(View.GONE);
                        BSSGBasePage.super.closePage();
                        mIsClosing = false;
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                })
                .setDuration(150)
                .start();
    }

    /**
     * Each returned view is appended to the title bar's menus by the constructor, and only when
     * the page is not full screen.
     */
    protected List<View> createMenus() {
        return new ArrayList<>();
    }

    protected void showBackButton() {
        mTitleBar.showBackButton();
    }

    protected void hideBackButton() {
        mTitleBar.hideBackButton();
    }

    protected void setTitleGravity(int titleGravity) {
        mTitleBar.setTitleGravity(titleGravity);
    }

    /**
     * Shows the back button, removes the close button that closeStyleTitleBar adds, and aligns the
     * title to the start.
     */
    protected void backStyleTitleBar() {
        showBackButton();
        mTitleBar.removeMenu(closeBtn);
        setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    protected void closeStyleTitleBar() {
        hideBackButton();
        setTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // One close button is created lazily and reused. Detaching it first keeps repeated calls
        // from throwing or adding it twice.
        if (closeBtn == null) {
            closeBtn = createCloseBtn();
        }
        if (closeBtn.getParent() != null) {
            ViewGroup closeBtnParent = ((ViewGroup) closeBtn.getParent());
            closeBtnParent.removeView(closeBtn);
        }
        mTitleBar.addMenu(closeBtn);
        int navigationBarHeight = BSSGUtil.getNavigationBarHeight();
        // A positive navigation bar height becomes the button's right margin, pulling it left by
        // that amount.
        if (navigationBarHeight > 0) {
            BSSGUtil.setMarginRight(closeBtn, navigationBarHeight);
        }
        // The close button takes the same path as the back button: onBackPressed, then closePage.
        closeBtn.setOnClickListener(view -> onBackPressed());
    }


    private ImageView createCloseBtn() {
        ImageView closeBtn = new ImageView(getContext());
        closeBtn.setImageResource(R.drawable.bssg_icon_close);
        // Padding comes from the dp_4 dimension inside a 30 dp square, so the icon draws in the
        // remaining 22 dp.
        int padding = (int) getContext().getResources().getDimension(R.dimen.dp_4);
        closeBtn.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams closeBtnLP = new LinearLayout.LayoutParams(
                BSSGUtil.dpToPx(30.0f), BSSGUtil.dpToPx(30.0f));
        closeBtn.setLayoutParams(closeBtnLP);
        return closeBtn;
    }
}
