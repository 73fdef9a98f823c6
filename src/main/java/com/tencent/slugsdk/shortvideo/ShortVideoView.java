/*
 * Builds and tears down a full-screen short-video detail page: a RelativeLayout that holds a
 * ShortVideoTabView feed, a back button and a share view that is created on first use, each laid
 * out for the current screen orientation. Callers get the page through getShortVideoView, which
 * stores it in a static field that destroy later checks, removes from its parent layout and
 * clears. Pause and resume requests go to the player of whichever tab tabViewPosition selects.
 * Private helpers can also build a two-tab layout, where a RadioGroup and a ViewPager keep each
 * other in step and switching pages pauses one tab's player and reloads the other's. On destroy,
 * the played time for each tab and the total time spent on the page are reported through
 * ShortVideoUtil.
 */
package com.tencent.slugsdk.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugResource;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.ArrayList;

/**
 * 点播视频详情页面视图类
 */
public class ShortVideoView extends RelativeLayout
        implements MainRightFnView.mainFunctionClick {

    private static final String TAG = "ShortVideoView";

    private Context context = null;
    private Activity act = null;
    private ViewGroup layoutView;
    private RadioGroup tabRadioGroup;// tab标签按钮组
    private ArrayList<RadioButton> tabBtnList = new ArrayList<RadioButton>();// tab按钮列表
    private ShortVideoTabView tabCommonView;// 广场tab视图
    private ShortVideoTabView tabFriendView;// 好友会话tab视图
    private ArrayList<View> tabContentList = new ArrayList<View>();// tab主内容视图列表
    private PagerAdapter pageAdpater;// PagerAdapter对象，需要对对页面进行管理时需要用到这个类

    /**
     * Index of the page last reported by onPageSelected. When sVideoPaused or sVideoStart picks a
     * player, 0 selects tabCommonView and any other value selects tabFriendView. It stays 0 until
     * a page change is reported.
     */
    private int tabViewPosition = 0; // ViewPager中当前页面的下标
    private RadioButton tabCommonBtn;// 广场
    private RadioButton tabFriendBtn;//好友
    private ViewPager viewPager;// 视图分页组件

    private Button backBtn;// 返回按钮

    /**
     * Created on the first share click and reused afterwards, so at most one share view is added
     * to this layout.
     */
    private ShareFnView shareDialog;
    /**
     * Set by getShortVideoView and cleared by destroy. destroy does nothing while it is null, so
     * an instance built with the constructor alone is never removed by destroy.
     */
    public static ShortVideoView shortVideoView = null;
    /**
     * Uptime in milliseconds, taken in the constructor. destroy subtracts it from the uptime at
     * exit to report how long the page was open.
     */
    private long shortVideoBeginTime;//进入点播视频页面的系统时间
    private String curVideoUserId;//当前正在播放视频的用户id标识
    private UserVideoListView userVideoDialog;//显示某个用户的视频列表页面

    public ShortVideoView(Context context, ViewGroup layoutView, Activity act) {
        super(context);
        SlugLog.i(TAG, "start SlugShortVideoView");

        // Every step runs inside one try block, so an exception is only logged and can leave the
        // view partly built, for example without a back button.
        try {
            this.context = context;
            this.layoutView = layoutView;
            this.act = act;
            shortVideoBeginTime = SystemClock.uptimeMillis();
            SlugResource.initResource(context);

            // The feed is created with the same 0, 0 arguments as the first page in initViewPage
            // and fills the whole layout.
            tabCommonView = new ShortVideoTabView(this.context, this, 0, 0);
            LayoutParams layoutParams = SlugUtil.getRelativeMatchLayoutParams();
            addView(tabCommonView, layoutParams);

            // The back button must exist before refreshOrientation runs, because
            // refreshOrientation skips its layout while backBtn is null.
            initBackBtton();
            refreshOrientation(context.getResources().getConfiguration().orientation);
            // A click listener makes the root clickable, so touches that reach it are consumed
            // here and do not fall through to views behind it in the host layout.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlugLog.i(TAG,"ShortVideoView click");
                }
            });
        } catch (Exception e ) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Each call builds a new view and overwrites the static reference without destroying the
     * previous instance.
     */
    public static ShortVideoView getShortVideoView(Context context, ViewGroup layoutView, Activity act) {
        shortVideoView = new ShortVideoView(context, layoutView, act);
        return shortVideoView;
    }

    /**
     * 初始化标签RadioGroup组件
     */
    private void initRadioGroupTab() {

        try {
            SlugLog.i(TAG, "start initRadioGroupTab");
            tabRadioGroup = new RadioGroup(context);
            tabRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
            tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        SlugLog.i(TAG, "start ");
                        // The child index is also used as the page index, so the buttons must be
                        // added in the same order as the pages in tabContentList: the common tab
                        // first, then the friend tab.
                        for (int i = 0; i < group.getChildCount(); i++) {
                            RadioButton view = (RadioButton) group.getChildAt(i);
                            SlugLog.i(TAG, "checked: " + i);
                            // 选中item卡片
                            if (view.isChecked()) {
                                // Moving the pager fires onPageSelected, which calls setChecked on
                                // this same button. Because it is already checked, no new check
                                // change is sent, so the two listeners do not loop. viewPager must
                                // already exist, or the exception is caught and the highlight loop
                                // stops.
                                viewPager.setCurrentItem(i);
                                // The checked button gets an opaque highlight and every other
                                // button a fully transparent background, so only one tab looks
                                // selected.
                                view.setBackgroundColor(SlugUtil.HextoColor("#ffc8e5f3"));
                            } else {
                                // 未选中item卡片
                                view.setBackgroundColor(SlugUtil.HextoColor("#00000000"));
                            }
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            {
                tabCommonBtn = new RadioButton(context);
                tabCommonBtn.setText("广场");
                tabCommonBtn.setButtonDrawable(android.R.color.transparent);
                // Padding values are raw pixels, unlike the density-scaled sizes used for the back
                // button.
                tabCommonBtn.setPadding(30, 10, 30, 10);
                tabBtnList.add(tabCommonBtn);
            }
            {
                tabFriendBtn = new RadioButton(context);
                tabFriendBtn.setText("好友");
                tabFriendBtn.setButtonDrawable(android.R.color.transparent);
                tabFriendBtn.setPadding(30, 10, 30, 10);
                tabBtnList.add(tabFriendBtn);
            }
            tabRadioGroup.addView(tabCommonBtn);
            tabRadioGroup.addView(tabFriendBtn);

            // The tab strip is centred horizontally and sits 100 pixels above the bottom edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = 100;
            addView(tabRadioGroup, params);
        } catch ( Exception e ) {
            SlugLog.e(TAG, e);
        }
    }

    private void initBackBtton() {

        try {
            SlugLog.i(TAG, "start initBackBtton");
            backBtn = new Button(context);
            backBtn.setText("");
            // The button shows only the back drawable. Its size and position are set later by
            // refreshOrientation.
            Drawable backDrawable = SlugResource.sVideoBtnBack;
            backBtn.setBackground(backDrawable);

            backBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back only tears the page down through destroy. Unlike exitSlugSDK, it does
                    // not finish the activity.
                    destroy();
                }
            });
            addView(backBtn);
        } catch ( Exception e ) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 初始化分页组件
     */
    private void initViewPage() {
        try {
            SlugLog.i(TAG, "start initViewPage");
            // The pager is added before its pages exist. initPageAdapter must run afterwards to
            // give it an adapter, and initRadioGroupTab depends on it for tab switching.
            viewPager = new ViewPager(context);
            addView(viewPager);
            viewPager.setBackgroundColor(SlugUtil.HextoColor("#ff47bff5"));

            // The field now points to a new common page instead of the one built in the
            // constructor. The two pages get 0 and 1 as their third argument, matching their index
            // in tabContentList.
            tabCommonView = new ShortVideoTabView(context, this, 0, 0);
            tabFriendView = new ShortVideoTabView(context, this, 1, 0);
            tabCommonView.setBackgroundColor(SlugUtil.HextoColor("#ff000000"));
            tabFriendView.setBackgroundColor(SlugUtil.HextoColor("#ff000000"));

            // List order sets page order: index 0 is the common tab and index 1 the friend tab.
            // onPageSelected and tabBtnList both rely on this order.
            tabContentList.add(tabCommonView);
            tabContentList.add(tabFriendView);
            SlugLog.i(TAG, "end initViewPage");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 初始化ViewPage页面管理对象
     */
    private void initPageAdapter() {
        try {
            SlugLog.i(TAG, "start initPaggeAdapter");

            pageAdpater = new PagerAdapter() {

                @Override
                public int getCount() {
                    // With a null list the pager shows no pages instead of throwing.
                    if (tabContentList == null) {
                        SlugLog.i(TAG, "list is null");
                        return 0;
                    }
                    return tabContentList.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Pages are prebuilt views, not created on demand. Each one is attached to the
                    // container and returned as its own key.
                    View view = tabContentList.get(position);
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Removing by position detaches the prebuilt view when the pager drops it.
                    // With two pages and the default offscreen limit of one, both normally stay
                    // attached.
                    container.removeView(tabContentList.get(position));
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Because instantiateItem returns the view itself, an identity check is enough
                    // to match a page to its key.
                    return view == object;
                }
            };
            viewPager.setAdapter(pageAdpater);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    try {
                        SlugLog.i(TAG, "start onPageSelected");
                        SlugLog.i(TAG, "onPageSelected:" + position);
                        // Recording the position lets sVideoPaused and sVideoStart reach the
                        // visible tab's player later.
                        tabViewPosition = position;
                        // Checking the matching button keeps the tab strip in step when the user
                        // swipes. This needs one button per page, in the same order.
                        tabBtnList.get(position).setChecked(true);
                        //设置页面显示时视频播放恢复，页面隐藏时视频播放暂停
                        if (position == 0) {
                            // For the common page: reload its player with the selected video's id,
                            // size and head length, or create a player with addPlayerView if none
                            // exists. Then pause the friend player so only one plays. For example,
                            // swiping from page 1 to page 0 pauses the friend player and reloads
                            // the common feed at its selectedPosition.
                            int selectedPosition = tabCommonView.selectedPosition;
                            ShortVideoPlayer videoPlayer = tabCommonView.videoPlayerView;
                            if (null != videoPlayer) {
                                ShortVideoTabView.VideoInfo info = tabCommonView.videoInfoArr.get(selectedPosition);
                                videoPlayer.reload(info.vid, info.width, info.height, info.headLen);
                            } else {
                                tabCommonView.videoPlayerView = tabCommonView.addPlayerView(tabCommonView.videoInfoArr.get(selectedPosition), true);
                            }
                            videoPlayer = tabFriendView.videoPlayerView;
                            if (null != videoPlayer) {
                                videoPlayer.pause();
                            }
                        } else {
                            // The friend page does the same in reverse: the common player is
                            // paused first, then the friend player is reloaded, or created, for
                            // its selected video.
                            ShortVideoPlayer videoPlayer = tabCommonView.videoPlayerView;
                            if (null != videoPlayer) {
                                videoPlayer.pause();
                            }

                            int selectedPosition = tabFriendView.selectedPosition;
                            videoPlayer = tabFriendView.videoPlayerView;
                            if (null != videoPlayer) {
                                ShortVideoTabView.VideoInfo info = tabFriendView.videoInfoArr.get(selectedPosition);
                                videoPlayer.reload(info.vid, info.width, info.height, info.headLen);
                            } else {
                                tabFriendView.videoPlayerView = tabFriendView.addPlayerView(tabFriendView.videoInfoArr.get(selectedPosition), true);
                            }
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //销毁视频插件页面UI
    public void destroy() {

        try {
            SlugLog.i(TAG, "start destroy");
            // Returns early if getShortVideoView never ran or destroy has already finished, so a
            // second call does nothing.
            if(shortVideoView == null || layoutView == null) {
                return;
            }

            // Played time is read before itemVideoDestroy tears the player down. A tab without a
            // player is neither reported nor destroyed, and its reference is kept.
            if(tabCommonView != null && tabCommonView.videoPlayerView != null) {
                // selectedPosition indexes videoInfoArr and must be in range here. An out-of-range
                // index throws, and the catch skips the rest of the teardown.
                String videoId = tabCommonView.videoInfoArr.get(tabCommonView.selectedPosition).videoId;

                ShortVideoUtil.reportPlayedTime("play", tabCommonView.videoPlayerView.getTotalPlayedTime(),videoId,tabCommonView.videoPlayerView.getDuration());
                tabCommonView.itemVideoDestroy();
                tabCommonView.videoInfoArr.clear();
                tabCommonView = null;
            }
            if(tabFriendView != null && tabFriendView.videoPlayerView != null) {
                String videoId = tabFriendView.videoInfoArr.get(tabFriendView.selectedPosition).videoId;
                ShortVideoUtil.reportPlayedTime("play", tabFriendView.videoPlayerView.getTotalPlayedTime(),videoId,tabFriendView.videoPlayerView.getDuration());
                tabFriendView.itemVideoDestroy();
                tabFriendView.videoInfoArr.clear();
                tabFriendView = null;
            }
            // The static reference is what gets removed from the host layout.
            layoutView.removeView(shortVideoView);
            shortVideoView = null;

            // The leave report carries the time on the page in milliseconds, with no video id and
            // a zero duration. For example, entering at uptime 10000 and leaving at 25000 reports
            // 15000.
            ShortVideoUtil.reportPlayedTime("leave", (SystemClock.uptimeMillis() - shortVideoBeginTime), null, 0L);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Tears the page down first, so the play and leave reports are made before the hosting
     * activity, when one was given, is finished.
     */
    public void exitSlugSDK() {
        destroy();

        if (act != null) {
            act.finish();
        }
    }

    public void sVideoPaused() {

        try {
            SlugLog.i(TAG, "start sVideoPaused");
            ShortVideoTabView tabView;
            // Only tabViewPosition selects the tab, so before any page change this always targets
            // tabCommonView. A missing tab or player is skipped without an error.
            if (tabViewPosition == 0) {
                tabView = tabCommonView;
            } else {
                tabView = tabFriendView;
            }

            if (null != tabView && null != tabView.videoPlayerView) {
                tabView.videoPlayerView.pause();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void sVideoStart() {

        try {
            SlugLog.i(TAG, "start sVideoStart");
            ShortVideoTabView tabView;
            if (tabViewPosition == 0) {
                tabView = tabCommonView;
            } else {
                tabView = tabFriendView;
            }
            SlugLog.i(TAG, "start sVideoStart" + (null != tabView && null != tabView.videoPlayerView
                    && tabView.videoPlayerView.isClickPlaying()));
            // Playback restarts only when isClickPlaying returns true. Otherwise the player is
            // left as it is.
            if (null != tabView && null != tabView.videoPlayerView
                    && tabView.videoPlayerView.isClickPlaying()) {
                tabView.videoPlayerView.start();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //分享按钮的点击事件
    @Override
    public void shareButtonClick(ShortVideoTabView curTabView,TextView shareBtn,ShortVideoTabView.VideoInfo videinfo) {
        try {
            SlugLog.i(TAG, "start shareButtonClick");

            // Any missing argument is logged and the click is ignored. curTabView is only checked
            // here, not passed on.
            if(curTabView == null || shareBtn == null || videinfo == null) {
                SlugLog.e(TAG, "shareButtonClick curTabView is null");
                return;
            }
            openShareDialog(shareBtn, videinfo);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //头像的点击事件
    @Override
    public void headButtonClick(ShortVideoTabView curTabView,ShortVideoTabView.VideoInfo videinfo) {
    }

    /**
     * 打开分享视图
     */
    private void openShareDialog(TextView shareBtn,ShortVideoTabView.VideoInfo videoInfo) {
        try {
            SlugLog.i(TAG, "start openShareDialog");
            // The first click creates the share view already bound to this button and video. Later
            // clicks reuse it and call show with the new button and video.
            if (shareDialog == null) {
                LayoutParams params = SlugUtil.getRelativeMatchLayoutParams();
                shareDialog = new ShareFnView(context, act, shareBtn,videoInfo);
                addView(shareDialog, params);//加载分享窗口到当前页面
            } else {
                shareDialog.show(shareBtn,videoInfo);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only tabCommonView and the share view are told the new orientation. tabFriendView is not
     * updated here.
     */
    public void refreshOrientation(int orientation) {
        if(tabCommonView != null) {
            tabCommonView.refreshOrientation(orientation);
        }

        if(shareDialog != null) {
            shareDialog.refreshOrientation(orientation);
        }

        if(orientation == Configuration.ORIENTATION_PORTRAIT) {

            if(backBtn != null) {
                RelativeLayout.LayoutParams shareParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                shareParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                shareParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                shareParam.leftMargin = SlugUtil.densityPx(context,33);
                // In both orientations the back button is 80 by 43 dp, 33 dp from the left and 19
                // dp from the top. Portrait also adds the notch height so the button sits below a
                // display cutout.
                shareParam.topMargin = SlugUtil.densityPx(context,19) + SlugNotchScreen.getNotchHeight(context);
                shareParam.width = SlugUtil.densityPx(context,80);
                shareParam.height = SlugUtil.densityPx(context,43);
                backBtn.setLayoutParams(shareParam);
            }
        } else {
            if(backBtn != null) {
                RelativeLayout.LayoutParams shareParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                shareParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                shareParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                shareParam.leftMargin = SlugUtil.densityPx(context,33);
                // Landscape uses no notch offset, so the top margin is 19 dp alone.
                shareParam.topMargin = SlugUtil.densityPx(context,19);
                shareParam.width = SlugUtil.densityPx(context,80);
                shareParam.height = SlugUtil.densityPx(context,43);
                backBtn.setLayoutParams(shareParam);
            }
        }

    }
}
