/*
 * Shows one tab of a vertically paged short-video feed. After an adult-verification check passes,
 * a worker thread fetches pages of video metadata and parses them into videoInfoArr, and the main
 * handler then builds a vertical pager with one VerticalViewItem per video. One ShortVideoPlayer
 * is shared by all pages: setPrimaryItem moves it from the page being left to the new current
 * page, which is tracked in curVerticlItemView. Paging fields gate prefetches from page changes
 * and from swipes past the end. Two more handlers run a five-second overlay auto-hide and a
 * one-second progress ticker.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.superplayer.api.ISuperPlayer;
import com.tencent.superplayer.api.TVideoNetInfo;
import com.tencent.tmgp.sgame.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Non-static inner classes VerticalViewItem and VideoInfo read this view's list, handlers and
 * player directly. The constructor must run on a thread with a Looper, because the no-argument
 * Handler it creates binds to that thread's Looper.
 */
public class ShortVideoTabView extends RelativeLayout {
    private static final String TAG = "ShortVideoTabView";

    private Context context;
    private AdultCertify adultCertify;                  // 成人验证
    private MessageTips messageTips;                    // 提示消息
    private Loading tabViewLoading;                     // Loading控件
    private NetWorkImageView adultImageView;

    /**
     * Self reference handed to MainRightFnView from inside VerticalViewItem, where this would name
     * the page instead of the tab.
     */
    private ShortVideoTabView tabViewItem;
    /**
     * Owner asked to leave through exitSlugSDK when the adult-block image is tapped; it is also
     * handed to each page's MainRightFnView.
     */
    private ShortVideoView clickCallback;       // 回调点击操作
    private int pagePosition;                   // tab页的位置
    /**
     * Page the pager last reported as primary. Every player callback, the progress ticker and
     * refreshOrientation act on this page, and setPrimaryItem sets it before the player is
     * reattached.
     */
    private VerticalViewItem curVerticlItemView; // page页中的一个view
    /**
     * Bound to the constructing thread. Fetch results arrive here as what-codes 1 to 3, and player
     * callbacks post Runnables here, so view changes run on that thread.
     */
    private Handler handler;                    // 普通任务
    /**
     * Non-null only while an auto-hide is scheduled. refreshOrientation schedules one only when
     * this is null, and both the hide Runnable and removeDismissHideHandler set it back to null.
     */
    private Handler controllerHandler;
    /**
     * Created once by startPlayTimeHandler and cleared by itemVideoDestroy; while it is non-null,
     * a one-second tick keeps rescheduling itself on it.
     */
    private Handler playTimeHandler;            // 显示当前播放进度时间
    /**
     * Null until initViews runs after the first successful fetch. What-codes 2 and 3 call
     * notifyDataSetChanged on it, so they rely on that initial load having completed.
     */
    private PagerAdapter pageAdpater;           // page页的绑定值
    /**
     * Starts at 0, which is not Configuration.ORIENTATION_PORTRAIT, so until refreshOrientation is
     * called every portrait check takes the landscape branch.
     */
    private int orientation;                    // 横竖屏

    /**
     * The single player moved between pages. It is null until the first setPrimaryItem creates it,
     * and again after VerticalViewItem.destroy.
     */
    public ShortVideoPlayer videoPlayerView;
    public VoteAnimationView voteAnimationView;
    private boolean initVideoTabView = false;           // tab页是否初始化
    /**
     * Index the pager opens on; initViews resets it to 0 when it lies past the end of the first
     * fetched page.
     */
    private int defaultListPlayPosition = 0;            // 默认滚动播放的位置
    /**
     * Set once in initViews and then by onPageSelected. Player callbacks look up the current video
     * with videoInfoArr.get(selectedPosition), so it must stay a valid index.
     */
    public int selectedPosition = 0;                    // 选中的page页 从0开始
    /**
     * Only grows: each successful fetch appends parsed items at the end and the adapter's count is
     * its size, so existing page indexes stay valid across loads.
     */
    public ArrayList<VideoInfo> videoInfoArr = new ArrayList<VideoInfo>();  // 视频列表元数据的数组

    private boolean hasNextPage = true;                 // 是否有下一页
    /**
     * Offset sent as from. It is advanced by pageSize after each response whose next_page is not
     * "0", for example 0, then 10, then 20.
     */
    private int pageFrom = 0;                           // page的起始位置
    /**
     * Items requested per fetch; the same value is the step added to pageFrom.
     */
    private int pageSize = 10;                          // 每次fetch的个数
    /**
     * Prefetch threshold: onPageSelected fetches when exactly this many items remain after the
     * selected one. For example, with 10 items, selecting index 4 leaves 5.
     */
    private int remainSize = 5;                         // 剩余多少个时调取下一页请求
    /**
     * Prevents overlapping fetches. It is cleared just before fetchVideoListData(false) and set
     * back to true by the success handler after parsing or by the failure handler.
     */
    private boolean allowLoadMoreData = true;           // 是否允许访问下一页的开关

    /**
     * What-codes for handler: 1 builds the pager, while 2 and 3 both only refresh the adapter.
     */
    private final int GET_VIDEO_LIST_INIT_SUCCESS = 1;    // 初始化的videoInfo获取
    private final int GET_VIDEO_LIST_LAST_POSITION_SUCCESS = 2;    // 滚动到底部的videoInfo获取
    private final int GET_VIDEO_LIST_SUCCESS = 3;    // 普通的fetch videoInfo

    /**
     * Start point of a gesture, recorded on the first ACTION_MOVE rather than on ACTION_DOWN.
     * triggeredTouchMove marks that it has been taken, and ACTION_UP clears it.
     */
    private float touchDownX = 0; // 监听手势用
    private float touchDownY = 0; // 监听手势用
    private boolean triggeredTouchMove = false;

    /**
     * Set on ACTION_UP from the vertical delta. A finger that did not move down (moveY <= 0)
     * counts as swiping up, toward later videos.
     */
    private boolean touchMoveUp = false;        // 监听手势用，判断往上划还是往下划
    /**
     * True for a fetch started by swiping past the last item, false for a threshold prefetch. It
     * picks message code 2 or 3 on success and decides whether a failure is shown to the user.
     */
    private boolean lastPositionFetchData = false;  // 是否在滑到最后一个时请求下一页

    public ShortVideoTabView(final Context c, final ShortVideoView callBack,
            int tabPosition, int position) {
        super(c);
        // Stores the callback and start position, shows the tab-wide Loading, then creates the
        // main handler before starting the adult check. The check's callbacks lead to
        // fetchVideoListData or adultVerifyFail, and both of those use the handler. Any exception
        // here is only logged, which leaves the view partly built.
        try {
            SlugLog.i(TAG, "start ShortVideoTabView");
            context = c;
            pagePosition = tabPosition;
            clickCallback = callBack;
            tabViewItem = this;
            defaultListPlayPosition = position;
            tabViewLoading = new Loading(c, this);
            // The tab-wide Loading stays up until the first page is shown (what-code 1) or the
            // initial fetch fails.
            tabViewLoading.show();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        SlugLog.i(TAG, "start handleMessage");
                        switch (msg.what) {
                            case GET_VIDEO_LIST_INIT_SUCCESS: {
                                SlugLog.i(TAG, "GET_VIDEO_LIST_INIT_SUCCESS");
                                // initViews is reached only through this message, so the pager
                                // exists only after a successful initial load; the loading view is
                                // hidden after the pager is added.
                                initViews();
                                tabViewLoading.hide();
                                break;
                            }
                            case GET_VIDEO_LIST_LAST_POSITION_SUCCESS: {
                                SlugLog.i(TAG, "GET_VIDEO_LIST_LAST_POSITION_SUCCESS");
                                // Both follow-up codes only make the pager re-read getCount from
                                // the enlarged videoInfoArr; existing pages and the player are
                                // left as they are.
                                pageAdpater.notifyDataSetChanged();
                                break;
                            }
                            case GET_VIDEO_LIST_SUCCESS: {
                                SlugLog.i(TAG, "GET_VIDEO_LIST_SUCCESS");
                                pageAdpater.notifyDataSetChanged();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            };

            adultCertify = new AdultCertify();
            // A true result starts the first fetch with isInit set. A false result, or the
            // video-exit callback (which also pauses any player), puts up the full-screen adult
            // image instead of the feed.
            adultCertify.checkAdultCer(c, new AdultCertify.OnCheckAdult() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        fetchVideoListData(true);
                    } else {
                        adultVerifyFail();
                    }
                }

                @Override
                public void onVideoExit() {
                    if (videoPlayerView != null) {
                        videoPlayerView.pause();
                    }
                    adultVerifyFail();
                }
            });

            // Type 1 is the style used by the initial-load failure with its retry button; the
            // other notices in this class switch to type 2 before showing.
            messageTips = new MessageTips(context, this, 1);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void adultVerifyFail() {
        // Builds the adult-block image on the handler's thread, centred in this view. Tapping it
        // asks clickCallback to leave and drops the reference, so later refreshAdultView calls do
        // nothing. refreshAdultView runs before addView so the picture for the current orientation
        // is requested before the image is shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adultImageView = new NetWorkImageView(context);
                RelativeLayout.LayoutParams wrapParams = SlugUtil.getRelativeWrapLayoutParams();
                wrapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adultImageView.setLayoutParams(wrapParams);
                adultImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SlugLog.i(TAG, "adult window clicked");
                        if (clickCallback != null) {
                            clickCallback.exitSlugSDK();
                            adultImageView = null;
                        }
                    }
                });
                refreshAdultView();
                addView(adultImageView);
            }
        });
    }

    /**
     * 刷新横竖屏相关内容
     */
    public void refreshOrientation(int _orientation) {
        // Stores the new orientation first so refreshAdultView and later page switches read it. It
        // then re-lays out only the current page's function panel and title. Before the pager has
        // a primary page, it returns after refreshing the adult image.
        orientation = _orientation;

        refreshAdultView();
        if (curVerticlItemView == null || curVerticlItemView.functionView == null
                || curVerticlItemView.videoTitle == null) {
            return;
        }
        // Portrait: the function panel sits bottom-right and the title bottom-left, with the
        // title's 180 right margin clearing the panel's 170 width. The playback controller and the
        // definition picker are hidden.
        if (_orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏的时候特殊处理部分显示
            RelativeLayout.LayoutParams functionParams = SlugUtil.getRelativeWrapLayoutParams();
            functionParams.width = SlugUtil.densityPx(context, 170);
            functionParams.height = SlugUtil.densityPx(context, 400);
            functionParams.bottomMargin = SlugUtil.densityPx(context, 64);
            functionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            functionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            curVerticlItemView.functionView.setLayoutParams(functionParams);
            RelativeLayout.LayoutParams titleParams = SlugUtil.getRelativeWrapLayoutParams();
            titleParams.leftMargin = SlugUtil.densityPx(context, 40);
            titleParams.bottomMargin = SlugUtil.densityPx(context, 64);
            titleParams.rightMargin = SlugUtil.densityPx(context, 180);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            curVerticlItemView.videoTitle.setLayoutParams(titleParams);
            curVerticlItemView.functionView.setVisibility(VISIBLE);
            curVerticlItemView.videoTitle.setVisibility(VISIBLE);
            curVerticlItemView.controllerView.setVisibility(GONE);
            // 隐藏清晰度部分
            curVerticlItemView.defineBg.setVisibility(GONE);
            // playerDefinition is created only on the first tap of the definition label, so it can
            // still be null here.
            if (curVerticlItemView.playerDefinition != null) {
                curVerticlItemView.playerDefinition.setVisibility(GONE);
            }
        } else {
            // Landscape, or orientation not yet set: the panel is vertically centred on the right,
            // the title sits top-left with a fixed height, and the playback controller is shown.
            RelativeLayout.LayoutParams functionParams = SlugUtil.getRelativeWrapLayoutParams();
            functionParams.width = SlugUtil.densityPx(context, 170);
            functionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            functionParams.addRule(RelativeLayout.CENTER_VERTICAL);// 垂直居中
            curVerticlItemView.functionView.setLayoutParams(functionParams);
            RelativeLayout.LayoutParams titleParams = SlugUtil.getRelativeWrapLayoutParams();
            titleParams.leftMargin = SlugUtil.densityPx(context, 135);
            titleParams.topMargin = SlugUtil.densityPx(context, 18);
            titleParams.height = SlugUtil.densityPx(context, 43);
            curVerticlItemView.videoTitle.setLayoutParams(titleParams);
            curVerticlItemView.functionView.setVisibility(VISIBLE);
            curVerticlItemView.videoTitle.setVisibility(VISIBLE);
            curVerticlItemView.controllerView.setVisibility(VISIBLE);
        }
        // 隐藏视图
        if (controllerHandler == null) {
            setDismissHideHandler(curVerticlItemView);
        }
    }

    private void refreshAdultView() {
        // Does nothing before adultVerifyFail has created the image or after it was tapped.
        // Otherwise it picks the portrait or landscape URL from adultCertify. An empty URL, or a
        // failed download, falls back to the bundled mipmap for the orientation held at the moment
        // the fallback runs.
        if (adultImageView == null || adultCertify == null) {
            return;
        }

        String url = (orientation == Configuration.ORIENTATION_PORTRAIT) ? adultCertify.getPortraitScreenPic() :
                adultCertify.getHorizontalScreenPic();
        if (!TextUtils.isEmpty(url)) {
            adultImageView.setImageURL(url, new NetWorkImageView.OnImageUrlListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                }

                @Override
                public void onFail(int error) {
                    // Posts the fallback to the main handler so the drawable is set on the thread
                    // that owns the view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 默认的竖屏/横屏图片
                            adultImageView.setImageDrawable(getResources().getDrawable(
                                    (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                                            R.mipmap.slugsdk_adult_portrait :
                                            R.mipmap.slugsdk_adult_landscape));
                        }
                    });
                }
            });
        } else {
            adultImageView.setImageDrawable(getResources().getDrawable((orientation
                    == Configuration.ORIENTATION_PORTRAIT) ?
                    R.mipmap.slugsdk_adult_portrait :
                    R.mipmap.slugsdk_adult_landscape));
        }
    }

    /**
     * 获取视频列表元数据
     *
     * @param isInit 是否初始化获取的数据
     */
    private void fetchVideoListData(final boolean isInit) {
        try {
            // Requests one page of metadata from a new worker thread and hands the result back
            // through handler. isInit marks the first load: it adds the entry parameters and, on
            // success, triggers building the pager. Non-initial callers must first clear
            // allowLoadMoreData and set lastPositionFetchData.
            SlugLog.i(TAG, "start fetchVideoListData");
            Thread readTaskThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SlugLog.i(TAG, "start fetchVideoListData runable，isInit："
                                        + isInit);
                        // The path comes from the current pageFrom and pageSize. For example,
                        // from=0 and size=10 give "/moss/svideo/get_square_videos?from=0&size=10",
                        // plus "&when=enter" on the initial load.
                        StringBuilder params = new StringBuilder();
                        params.append("/moss/svideo/get_square_videos");
                        params.append("?from=").append(pageFrom);
                        params.append("&size=").append(pageSize);
                        if (isInit) {
                            params.append("&when=enter");
                            String shareTag = ShortVideoConfig.getInstance().getShareTag();
                            String shareId = ShortVideoConfig.getInstance().getShareId();
                            // The share tag and source id are added only when non-null and
                            // non-empty, and only to the initial request.
                            if (shareTag != null && !shareTag.equals("")) {
                                params.append("&stag=").append(shareTag);
                            }
                            if (shareId != null && !shareId.equals("")) {
                                params.append("&source_id=").append(shareId);
                            }
                        }
                        ShortVideoRequest
                                .requestGet(params.toString(), new ShortVideoRequest.RequestCallback() {
                                    @Override
                                    public void successCallback(JSONObject responseData) {
                                        try {
                                            SlugLog.i(TAG, "start requestGet responseCallback");
                                            // Any next_page value other than "0" means more data,
                                            // and pageFrom moves on by pageSize before the items
                                            // are parsed. "0" leaves pageFrom unchanged and turns
                                            // further fetches off for the life of this view.
                                            boolean nextPage = responseData.getString("next_page")
                                                    .equals("0") ? false : true;
                                            if (nextPage == false) {
                                                hasNextPage = false;
                                            } else {
                                                pageFrom += pageSize;
                                            }

                                            JSONArray videos = responseData.getJSONArray("videos");
                                            if (videos != null) {
                                                int size = videos.length();
                                                for (int i = 0; i < size; i++) {
                                                    JSONObject videoInfo = videos.getJSONObject(i);
                                                    if (videoInfo != null) {
                                                        // Copies each server item into the key names
                                                        // VideoInfo's constructor reads; for example,
                                                        // src_url becomes url and first_frame_url becomes
                                                        // coverUrl. org.json getters throw on a missing key,
                                                        // so one incomplete item ends the loop in the catch
                                                        // below. Items already appended stay, and no message
                                                        // is sent.
                                                        JSONObject info = new JSONObject();
                                                        info.put("url", videoInfo.getString("src_url"));
                                                        info.put("vid", videoInfo.getString("vid"));
                                                        info.put("title", videoInfo.getString("title"));
                                                        info.put("coverUrl",
                                                                videoInfo.getString("first_frame_url"));
                                                        info.put("width", videoInfo.getInt("width"));
                                                        info.put("height", videoInfo.getInt("height"));
                                                        info.put("desc", videoInfo.getString("desc"));
                                                        info.put("commentCount",
                                                                videoInfo.getInt("comment_count"));
                                                        info.put("videoId", videoInfo.getString("id"));
                                                        info.put("likeCount", videoInfo.getInt("like_count"));
                                                        info.put("liked", videoInfo.getBoolean("liked"));
                                                        info.put("shareCount", videoInfo.getInt("share_count"));
                                                        info.put("thumbnailUrl",
                                                                videoInfo.getString("thumbnail_url"));
                                                        info.put("headLen", videoInfo.getLong("head_len"));

                                                        // user info
                                                        JSONObject userInfo =
                                                                videoInfo.getJSONObject("author");
                                                        if (userInfo != null) {
                                                            info.put("userAvatar",
                                                                    userInfo.getString("avatar_url"));
                                                            info.put("userName",
                                                                    userInfo.getString("name"));
                                                        } else {
                                                            SlugLog.e(TAG, "video user info is null");
                                                        }
                                                        // Appending here grows getCount, and the pager sees
                                                        // it once the handler message below is processed.
                                                        VideoInfo video = new VideoInfo(info);
                                                        videoInfoArr.add(video);
                                                        SlugLog.i(TAG,
                                                                "responseCallback done,videoInfoArr len "
                                                                        + videoInfoArr.size());
                                                    } else {
                                                        SlugLog.e(TAG, "video info is null");
                                                    }
                                                }
                                            } else {
                                                SlugLog.e(TAG, "requestGet videos is null");
                                                return;
                                            }
                                            // The gate is reopened before notifying. This line is
                                            // reached only after the whole array was parsed, since
                                            // a null array returns early.
                                            allowLoadMoreData = true;
                                            // isInit takes precedence over lastPositionFetchData;
                                            // both non-initial cases only refresh the adapter.
                                            if (isInit) {
                                                Message message = Message.obtain();
                                                message.what = GET_VIDEO_LIST_INIT_SUCCESS;
                                                handler.sendMessage(message);
                                            } else if (lastPositionFetchData) {
                                                Message message = Message.obtain();
                                                message.what = GET_VIDEO_LIST_LAST_POSITION_SUCCESS;
                                                handler.sendMessage(message);
                                            } else {
                                                Message message = Message.obtain();
                                                message.what = GET_VIDEO_LIST_SUCCESS;
                                                handler.sendMessage(message);
                                            }
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                    }

                                    @Override
                                    public void failedCallback(String errString) {
                                        try {
                                            SlugLog.i(TAG, "start failedCallback");
                                            // An initial-load failure replaces the loading view
                                            // with a tip. Its button hides the tip, shows loading
                                            // again and repeats the initial fetch; pageFrom was
                                            // not advanced, so the same page is requested.
                                            if (isInit) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            SlugLog.i(TAG, "failedCallback  messageTips show");
                                                            tabViewLoading.hide();
                                                            messageTips.setType(1);
                                                            messageTips.setButtonText("重新加载");
                                                            messageTips
                                                                    .setButtonCallback(new MessageTips.TipsButtonCallback() {
                                                                        @Override
                                                                        public void okCallback() {
                                                                            SlugLog.i(TAG,
                                                                                    "messageTips okCallback");
                                                                            messageTips.hide();
                                                                            tabViewLoading.show();
                                                                            fetchVideoListData(true);
                                                                        }
                                                                    });
                                                            messageTips.show("视频列表加载失败了~");
                                                        } catch (Exception e) {
                                                            SlugLog.e(TAG, e);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // 在展示数据时加载,显示加载失败
                                                if (lastPositionFetchData) {
                                                    // Only a fetch started by swiping past the last item
                                                    // shows a short failure notice. A threshold prefetch
                                                    // fails silently, and the next swipe past the end
                                                    // retries it.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                messageTips.setType(2);
                                                                messageTips.show("视频列表加载失败了~");
                                                            } catch (Exception e) {
                                                                SlugLog.e(TAG, e);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            // The gate is reopened on this failure path too, so
                                            // the next trigger can fetch again.
                                            allowLoadMoreData = true;
                                            SlugLog.e(TAG, "failedCallback:" + errString);
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            // The request is made from this worker thread; its callbacks reach the views only
            // through handler.
            readTaskThread.start();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void removeDismissHideHandler() {

        // Cancels any pending auto-hide and nulls the field, which lets the next
        // refreshOrientation schedule a fresh one.
        try {
            SlugLog.i(TAG, "start setTitleHideHandler removeTitleHandler");
            if (controllerHandler != null) {
                controllerHandler.removeCallbacksAndMessages(null);
            }
            controllerHandler = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 控制标题和控制栏的自动隐藏
     */
    private void setDismissHideHandler(final VerticalViewItem item) {
        // After 5000 ms, hides the item's title and playback controller; the function panel keeps
        // its visibility.
        try {
            SlugLog.i(TAG, "start setTitleHideHandler");
            // A null or GONE item gets no auto-hide.
            if (item == null || item.getVisibility() == GONE) {
                SlugLog.i(TAG, "setTitleHideHandler videoTitle:" + item);
                return;
            }
            // 如果正在显示，先停止，设置消失时间
            removeDismissHideHandler();

            // 控制自动消失
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        SlugLog.i(TAG, "start setTitleHideHandler Runnable");
                        item.videoTitle.setVisibility(GONE);
                        item.controllerView.setVisibility(GONE);
                        controllerHandler = null;
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            };
            // A fresh Handler on the calling thread each time. The Runnable nulls it on
            // completion, which is what lets refreshOrientation schedule the next hide.
            controllerHandler = new Handler();
            controllerHandler.postDelayed(runnable, 5000);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 产生实时的时间进度
     */
    private void startPlayTimeHandler() {
        // Starts a one-second tick that copies the player's position into the current page's time
        // label and seek bar; the null check makes a second call do nothing. Both branches
        // reschedule, so the tick keeps running while paused or while the user drags the bar
        // (isSeeking), until itemVideoDestroy clears it.
        try {
            if (playTimeHandler != null) {
                return;
            }
            playTimeHandler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (videoPlayerView.isClickPlaying() == false || curVerticlItemView.isSeeking
                                == true) {
                            playTimeHandler.postDelayed(this, 1000);
                        } else {
                            // The position is in milliseconds and is shown as minutes and seconds;
                            // for example, 83500 becomes "01:23". The bar uses the same unit
                            // because setProgressMax set its maximum to the duration in
                            // milliseconds.
                            long duration = videoPlayerView.getCurrentPosition();

                            curVerticlItemView.currentPlayTime.setText(String.format("%02d:%02d",
                                    duration / 1000 / 60, duration / 1000 % 60));
                            curVerticlItemView.progressBar.setProgress((int) duration);
                            playTimeHandler.postDelayed(this, 1000);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            };
            playTimeHandler.postDelayed(runnable, 1000);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 初始化页面及相关view
     */
    private void initViews() {
        // Runs after the first page of data has arrived. It adds the vertical pager, supplies an
        // adapter backed by videoInfoArr, opens at defaultListPlayPosition, and attaches touch,
        // page-change and transform listeners.
        try {
            SlugLog.i(TAG, "start initViews");
            final VerticalViewPager vPageView = new VerticalViewPager(context);
            addView(vPageView);
            pageAdpater = new PagerAdapter() {
                @Override
                public int getCount() {
                    SlugLog.i(TAG, "videoInfoArrSize1:" + videoInfoArr.size());
                    // The count follows videoInfoArr directly, so the pager sees appended items
                    // once notifyDataSetChanged runs.
                    return videoInfoArr.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object instanceObject) {
                    SlugLog.i(TAG, "isViewFromObject");
                    return view == instanceObject;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Each page is built fresh and serves as its own key object, which is why
                    // isViewFromObject compares by identity and destroyItem simply removes it.
                    VerticalViewItem view = new VerticalViewItem(context, position);
                    SlugLog.i(TAG, "instantiateItemObject,position:" + position);
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    try {
                        SlugLog.i(TAG, "destroyItem");
                        container.removeView((View) object);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }

                }

                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {

                    try {
                        // The pager can call this repeatedly for the same page, so it records the
                        // page first and returns early when the shared player already sits in it.
                        // Otherwise it detaches the player from the page being left, reports that
                        // page's played time and restores its cover and title. It then attaches or
                        // creates the player for the new page.
                        SlugLog.i(TAG, "setPrimaryItem, position:" + position);
                        VerticalViewItem view = (VerticalViewItem) (object);
                        curVerticlItemView = view;
                        if (videoPlayerView != null
                                && view.mediaPlayerWrap.indexOfChild(videoPlayerView) > -1) {
                            SlugLog.i(TAG, "setPrimaryItem index:"
                                    + view.mediaPlayerWrap.indexOfChild(videoPlayerView));
                            return;
                        }
                        // On a switch, the player's parent is the old page's mediaPlayerWrap,
                        // whose parent is the old VerticalViewItem.
                        if (videoPlayerView != null && videoPlayerView.getParent() != null) {
                            SlugLog.i(TAG, "setPrimaryItem removeView");
                            ViewGroup playerWrap = (ViewGroup) videoPlayerView.getParent();
                            playerWrap.removeView(videoPlayerView);
                            // The played time belongs to the page the player leaves, not the new one.
                            VerticalViewItem leftItem = (VerticalViewItem) playerWrap.getParent();
                            // If the old wrap is no longer inside a page, the new position's video
                            // id is reported instead.
                            ShortVideoUtil.reportPlayedTime("play", videoPlayerView.getTotalPlayedTime(),
                                    videoInfoArr.get(leftItem != null ? leftItem.position : position).videoId, videoPlayerView.getDuration());
                            VerticalViewItem videoItem = (VerticalViewItem) playerWrap.getParent();
                            if (videoItem != null) {
                                // The page being left gets its cover back and its spinner hidden.
                                // Its pending auto-hide is cancelled and its title made visible
                                // again, ready for when it is scrolled back into view.
                                videoItem.videoPic.setVisibility(VISIBLE);
                                videoItem.playerLoading.hide();
                                removeDismissHideHandler();
                                videoItem.videoTitle.setVisibility(VISIBLE);

                                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                                    videoItem.controllerView.setVisibility(VISIBLE);
                                }
                            }
                        }
                        // curVerticlItemView was set above, and addPlayerView attaches a new
                        // player into it, so that assignment must come first. Later switches reuse
                        // the same player: it is added to the new page's wrap and reloaded with
                        // that video's id, size and head length.
                        VideoInfo videoInfo = videoInfoArr.get(position);
                        if (videoPlayerView == null) {
                            SlugLog.i(TAG, "setPrimaryItem addPlayerView");
                            curVerticlItemView.playerLoading.show();
                            videoPlayerView = addPlayerView(videoInfo, true);
                        } else if (view.mediaPlayerWrap.indexOfChild(videoPlayerView) == -1) {
                            SlugLog.i(TAG, "setPrimaryItem set new vid");
                            view.playerLoading.show();
                            RelativeLayout.LayoutParams params = SlugUtil.getRelativeMatchLayoutParams();
                            view.mediaPlayerWrap.addView(videoPlayerView, params);
                            videoPlayerView.reload(videoInfo.vid, videoInfo.width,
                                    videoInfo.height, videoInfo.headLen);
                        }
                        // Re-applies the orientation layout to the new page. This makes its title
                        // and function panel visible and schedules an auto-hide if none is
                        // pending.
                        refreshOrientation(orientation);
                        SlugLog.i(TAG, "setPrimaryItem end");
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            };
            vPageView.setAdapter(pageAdpater);
            // Clamps an out-of-range start; for example, a requested position 12 with 10 fetched
            // items opens at 0.
            if (defaultListPlayPosition >= videoInfoArr.size()) {
                defaultListPlayPosition = 0;
                SlugLog.e(TAG, "defaultListPlayPosition is too big than videoInfoArr size");
            }
            vPageView.setCurrentItem(defaultListPlayPosition, false);
            // The page-change listener is attached only below, so onPageSelected does not report
            // this first page and selectedPosition is set here.
            selectedPosition = defaultListPlayPosition;

            // Detects swipes past either end, which the pager cannot page through. The start point
            // is taken on the first ACTION_MOVE, and on ACTION_UP the sign of the vertical delta
            // gives the direction; for example, start Y 800 and end Y 500 give -300, an upward
            // swipe. Returning false leaves normal paging to the pager.
            vPageView.setOnTouchListener((new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP: {
                                float upX = event.getRawX();
                                float upY = event.getRawY();

                                float moveX = upX - touchDownX;
                                float moveY = upY - touchDownY;
                                triggeredTouchMove = false;

                                touchMoveUp = (moveY > 0) ? false : true;

                                // A downward swipe on the first item only shows a notice. An
                                // upward swipe on the last item starts a fetch marked as
                                // end-of-list, or shows a notice when the server reported no
                                // further page. While a fetch is already running, it does nothing.
                                if (!touchMoveUp && selectedPosition == 0) {
                                    if (messageTips != null) {
                                        messageTips.setType(2);
                                        messageTips.show("已经到头啦~");
                                    } else {
                                        SlugLog.e(TAG, "messageTips is null");
                                    }
                                } else if (touchMoveUp && selectedPosition >= (videoInfoArr.size() - 1)) {
                                    if (allowLoadMoreData && hasNextPage) {
                                        allowLoadMoreData = false;
                                        lastPositionFetchData = true;
                                        fetchVideoListData(false);
                                    } else if (hasNextPage == false) {
                                        if (messageTips != null) {
                                            messageTips.setType(2);
                                            messageTips.show("已经到尾啦~");
                                        } else {
                                            SlugLog.e(TAG, "messageTips is null");
                                        }
                                    }
                                }
                                SlugLog.i(TAG, "VPageViewScroll,X2:" + moveX + ";Y2:" + moveY);
                                break;
                            }
                            case MotionEvent.ACTION_DOWN: {
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                if (!triggeredTouchMove) {
                                    touchDownX = event.getRawX();
                                    touchDownY = event.getRawY();
                                    triggeredTouchMove = true;
                                    SlugLog.i(TAG, "VPageViewScroll,X0:" + touchDownX + ";Y0:"
                                            + touchDownY);
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                    return false;
                }
            }));
            vPageView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                int scrollingPosition = 0;
                boolean isUpMove = false;
                boolean isDownMove = false;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    scrollingPosition = position;
                    SlugLog.i(TAG, "VPageViewScroll,onPageScrolled，scrollingPosition：" + position);
                }

                /**
                 * 手指切换页面时的监听
                 */
                @Override
                public void onPageSelected(int position) {

                    try {
                        SlugLog.i(TAG, "start onPageSelected:" + position);
                        selectedPosition = position;
                        SlugLog.i(TAG, "videoInfoArr：" + videoInfoArr.size());
                        int videoInfoArrSize = videoInfoArr.size();
                        // The prefetch test uses equality: with 10 items, selecting index 4 gives
                        // 5 + 4 + 1 = 10 and fetches the next page as a silent prefetch. A jump
                        // that skips that index does not trigger it, but the end-of-list swipe
                        // still does.
                        if (remainSize + selectedPosition + 1 == videoInfoArrSize
                                && allowLoadMoreData && hasNextPage) {
                            allowLoadMoreData = false;
                            lastPositionFetchData = false;
                            fetchVideoListData(false);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }

                /***
                 * 滑动状态变化的监听
                 */
                @Override
                public void onPageScrollStateChanged(int position) {
                    try {
                        SlugLog.i(TAG, "start onPageScrollStateChanged");
                        SlugLog.i(TAG, "VPageViewScroll，onPageScrollStateChanged，getCurrentItem:" + vPageView.getCurrentItem());
                        // The direction flags come from comparing the pager's current item with
                        // selectedPosition; when the two are equal, the previous flags are kept.
                        final int scrolledPosition = vPageView.getCurrentItem();
                        if (scrolledPosition > selectedPosition) {
                            isUpMove = true;
                            isDownMove = false;
                        } else if (scrolledPosition < selectedPosition) {
                            isUpMove = false;
                            isDownMove = true;
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }

                }
            });

            // The transformer only logs each page's id and offset; it changes no view property.
            vPageView.setPageTransformer(false, new ViewPager.PageTransformer() {

                @Override
                public void transformPage(View page, float position) {

                    try {
                        SlugLog.i(TAG, "page.id == " + page.getId() + ", position == " + position);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 添加视频播放器
     *
     * @param videoInfo 视频的元数据
     * @param delayPlay 是否可播放
     * @return 返回的播放器实例
     */
    public ShortVideoPlayer addPlayerView(final VideoInfo videoInfo, final boolean delayPlay) {
        // Creates a player for videoInfo, wires its callbacks to the current page, and attaches it
        // black-backed and full-size to curVerticlItemView's mediaPlayerWrap, so that field must
        // already be set. delayPlay is one of the conditions onPrepared checks before
        // auto-starting. It returns null if construction fails, and setPrimaryItem then stores
        // null and tries creation again on its next call.
        try {
            SlugLog.i(TAG, "start addPlayerView curTime:" + System.currentTimeMillis());
            ShortVideoPlayer playerView = new ShortVideoPlayer(context, videoInfo.vid,
                    videoInfo.width, videoInfo.height, videoInfo.headLen,
                    new ShortVideoPlayer.MediaPlayerCallBack() {
                        @Override
                        public void onCompleted(final ISuperPlayer mp) {
                            try {
                                SlugLog.i(TAG, "start onCompleted");
                                // On completion, a video with a positive headLen is sought back to
                                // that offset. The video is looked up by selectedPosition, not by
                                // the page holding the player.
                                VideoInfo video = videoInfoArr.get(selectedPosition);
                                if (mp != null) {
                                    SlugLog.i(TAG, "MediaPlayeronCompleted");
                                    if (video.headLen > 0) {
                                        mp.seekTo((int) video.headLen, 3);
                                    }
                                }
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }

                        @Override
                        public void onClickStart(ISuperPlayer player) {
                            try {
                                SlugLog.i(TAG, "start onClickStart");
                                if ((handler != null && curVerticlItemView != null)) {
                                    // On play, the handler restarts the auto-hide, hides the
                                    // definition list, and swaps the button to the pause icon,
                                    // looked up by drawable name at runtime.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setDismissHideHandler(curVerticlItemView);
                                            if (curVerticlItemView.playerDefinition != null) {
                                                curVerticlItemView.playerDefinition.setVisibility(INVISIBLE);
                                            }
                                            curVerticlItemView.playButton.setImageDrawable(
                                                    context.getResources().getDrawable(context
                                                            .getResources().getIdentifier("slugsdk_video_btn_pause",
                                                                    "drawable", context.getPackageName())));
                                        }
                                    });
                                } else {
                                    SlugLog.e(TAG, "onClickStart handler is null");
                                }
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }

                        @Override
                        public void onClickPause(ISuperPlayer player) {
                            try {
                                SlugLog.i(TAG, "start onClickPause");
                                if (handler != null && curVerticlItemView != null) {
                                    // On pause, the handler cancels the auto-hide so the overlay
                                    // stays. It shows the title, and the controller outside
                                    // portrait, and swaps the button back to the play icon.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                removeDismissHideHandler();
                                                if (curVerticlItemView.playerDefinition != null) {
                                                    curVerticlItemView.playerDefinition
                                                            .setVisibility(INVISIBLE);
                                                }
                                                curVerticlItemView.videoTitle.setVisibility(VISIBLE);
                                                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                                                    curVerticlItemView.controllerView.setVisibility(VISIBLE);
                                                }
                                                curVerticlItemView.playButton.setImageDrawable(
                                                        context.getResources().getDrawable(context
                                                                .getResources().getIdentifier(
                                                                        "slugsdk_video_btn__play",
                                                                        "drawable",
                                                                        context.getPackageName())));
                                            } catch (Exception e) {
                                                SlugLog.e(TAG, e);
                                            }

                                        }
                                    });
                                } else {
                                    SlugLog.e(TAG, "onClickPause handler is null");
                                }
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }

                        @Override
                        public void onTVideoNetInfoUpdate(ISuperPlayer mp, final TVideoNetInfo info) {
                            try {
                                SlugLog.i(TAG, "start onTVideoNetInfoUpdate");

                                if (handler != null && curVerticlItemView != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Stores the available definitions and selects the one
                                            // whose name matches the current definition ignoring
                                            // case; if several match, the last one wins. The label
                                            // shows the first two characters of the current name.
                                            curVerticlItemView.defnInfos = info.getDefinitionList();
                                            if (curVerticlItemView.defnInfos != null) {
                                                for (int i = 0; i < curVerticlItemView.defnInfos
                                                        .size(); i++) {
                                                    if (curVerticlItemView.defnInfos.get(i)
                                                            .getDefnName().equalsIgnoreCase(info
                                                                    .getCurrentDefinition().getDefnName())) {
                                                        curVerticlItemView.selectedPostion = i;
                                                    }
                                                }
                                            } else {
                                                SlugLog.e(TAG, "defnInfos is null");
                                            }
                                            curVerticlItemView.defineTextView
                                                    .setText(info.getCurrentDefinition().getDefnName()
                                                            .substring(0, 2));
                                            curVerticlItemView.defineTextView.setVisibility(VISIBLE);
                                        }
                                    });
                                } else {
                                    SlugLog.e(TAG, "onTVideoNetInfoUpdate handler is null");
                                }
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }

                        @Override
                        public void onSeekComplete(final ISuperPlayer mp) {
                            try {
                                SlugLog.i(TAG, "start onSeekComplete callback");
                                final VideoInfo videoInfo = videoInfoArr.get(selectedPosition);
                                // For videos with a non-zero headLen, the cover is removed only
                                // after the seek past the head completes while playing.
                                // Zero-headLen videos are handled by onInfoChange instead.
                                if (handler != null && videoInfo.headLen != 0 && mp.isPlaying()
                                        && curVerticlItemView.videoPic != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                curVerticlItemView.videoPic.setVisibility(INVISIBLE);
                                                if (curVerticlItemView.playerLoading != null) {
                                                    curVerticlItemView.playerLoading.hide();
                                                    SlugLog.i(TAG, "start onSeekComplete hide loading");
                                                }
                                            } catch (Exception e) {
                                                SlugLog.e(TAG, e);
                                            }
                                        }
                                    });
                                } else {
                                    SlugLog.e(TAG, "onSeekComplete handler is null");
                                }
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }

                        @Override
                        public void onPrepared(final ISuperPlayer mp, boolean isNonWiFiAutoPlay, boolean isWiFi, boolean clickPlaying) {
                            try {
                                SlugLog.i(TAG,
                                        "start videoPrepared curTime:" + System.currentTimeMillis());
                                // When the player is ready, the handler restarts the auto-hide,
                                // starts the progress ticker, and sets the bar's maximum to the
                                // duration in milliseconds.
                                if (handler != null && curVerticlItemView != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlugLog.i(TAG, "videoPrepared setTitleHideHandler");
                                            setDismissHideHandler(curVerticlItemView);
                                            startPlayTimeHandler();
                                            curVerticlItemView.setProgressMax(mp.getDurationMs());

                                        }
                                    });
                                } else {
                                    SlugLog.e(TAG, "onPrepared handler is null");
                                }

                                VideoInfo video = videoInfoArr.get(selectedPosition);
                                // The auto-start condition reduces to (isWiFi ||
                                // isNonWiFiAutoPlay) && delayPlay && clickPlaying. For example,
                                // without Wi-Fi and with non-Wi-Fi auto-play off, the player stays
                                // prepared but not started. After starting, a positive headLen is
                                // skipped by seeking to it.
                                if ((isWiFi || !isWiFi && isNonWiFiAutoPlay) && delayPlay
                                        && clickPlaying) {
                                    mp.start();
                                    SlugLog.i(TAG, "seekToAccuratePos,title:" + video.title
                                            + ";headLen:" + video.headLen);
                                    if (video.headLen > 0) {
                                        SlugLog.i(TAG, "seekToAccuratePos");
                                        mp.seekTo((int) video.headLen, 3);
                                    }
                                }
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }

                        @Override
                        public void onInfoChange(final ISuperPlayer mp, final int what, Object extra) {
                            try {
                                SlugLog.i(TAG, "start onInfoChange");
                                final VideoInfo videoInfo = videoInfoArr.get(selectedPosition);
                                // The info codes are compared as plain numbers. 112 shows the
                                // page's loading view and 113 hides it; 105 or 113 while a
                                // zero-headLen video plays also hides the cover.
                                if (what == 112
                                        && curVerticlItemView.playerLoading != null) {
                                    if (handler != null)
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    curVerticlItemView.playerLoading.show();
                                                } catch (Exception e) {
                                                    SlugLog.e(TAG, e);
                                                }
                                            }
                                        });
                                    else {
                                        SlugLog.e(TAG, "onInfoChange handler is null");
                                    }
                                }
                                if (what == 113
                                        && curVerticlItemView.playerLoading != null) {
                                    if (handler != null)
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    curVerticlItemView.playerLoading.hide();
                                                } catch (Exception e) {
                                                    SlugLog.e(TAG, e);
                                                }
                                            }
                                        });
                                    else {
                                        SlugLog.e(TAG, "onInfoChange handler is null");
                                    }
                                }
                                if (((what == 105)
                                        || (what == 113))
                                        && videoInfo.headLen == 0
                                        && mp.isPlaying()
                                        && curVerticlItemView.videoPic != null) {
                                    SlugLog.i(TAG, "onInfoChange: hide videoPic");
                                    if (handler != null)
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    curVerticlItemView.videoPic.setVisibility(
                                                            INVISIBLE);
                                                    if (curVerticlItemView.playerLoading != null) {
                                                        curVerticlItemView.playerLoading.hide();
                                                    }
                                                } catch (Exception e) {
                                                    SlugLog.e(TAG, e);
                                                }
                                            }
                                        });
                                    else {
                                        SlugLog.e(TAG, "onInfoChange handler is null");
                                    }
                                }
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }

                        @Override
                        public void onErrorFn(ISuperPlayer mp, int errorType, int errorCode) {

                            try {
                                SlugLog.i(TAG, "start onErrorFn");
                                VideoInfo video = videoInfoArr.get(selectedPosition);
                                // Any player error shows a short notice and hides the loading
                                // view; playback is not retried here.
                                if (handler != null && messageTips != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                messageTips.setType(2);
                                                messageTips.show("播放器似乎开小差了~");
                                                if (curVerticlItemView.playerLoading != null) {
                                                    curVerticlItemView.playerLoading.hide();
                                                }
                                            } catch (Exception e) {
                                                SlugLog.e(TAG, e);
                                            }

                                        }
                                    });
                                } else {
                                    SlugLog.e(TAG, "onErrorFn handler is null");
                                }
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }
                    });

            // The player is added to the current page's wrap, where setPrimaryItem's indexOfChild
            // check finds it on later calls.
            RelativeLayout.LayoutParams playerParams = SlugUtil.getRelativeMatchLayoutParams();
            playerView.setBackgroundColor(SlugUtil.HextoColor("#ff000000"));
            curVerticlItemView.mediaPlayerWrap.addView(playerView, playerParams);
            SlugLog.i(TAG, "start videoAdded curTime:" + System.currentTimeMillis());
            return playerView;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }

    /**
     * 添加视频第一帧的封面
     */
    private NetWorkImageView addCoverPic(RelativeLayout view, int pageIndex) {
        // Fits the cover to the screen while keeping the video's aspect ratio: it scales to full
        // screen height and, if that is too wide, to full width instead. On a 1080x1920 screen, a
        // 720x1280 video gives 1920*720/1280 = 1080, so the cover is 1080x1920. A 1280x720 video
        // gives 3413 > 1080, so the cover is 1080 wide and 1080*720/1280 = 607 high. A height of 0
        // throws on division, and the image is returned unattached.
        NetWorkImageView videoPic = new NetWorkImageView(context);
        try {
            SlugLog.i(TAG, "start addCoverPic");
            // 获取屏幕的数据，按比例赋值封面
            int windowWidth = getResources()
                    .getDisplayMetrics().widthPixels;// 这个是屏幕宽度
            int windowHeight = getResources()
                    .getDisplayMetrics().heightPixels;// 这个是屏幕高度
            int imageWidth = videoInfoArr.get(pageIndex).width;
            int imageHeight = videoInfoArr.get(pageIndex).height;

            int imageDefaultWidth = windowHeight * imageWidth / imageHeight;

            int picWidth = 0;
            int picHeight = 0;
            if (imageDefaultWidth > windowWidth) {
                picWidth = windowWidth;
                picHeight = windowWidth * imageHeight / imageWidth;
            } else {
                picWidth = imageDefaultWidth;
                picHeight = windowHeight;
            }

            RelativeLayout.LayoutParams videoPicParams = SlugUtil
                    .getRelativeWrapLayoutParams();
            videoPicParams.width = picWidth;
            videoPicParams.height = picHeight;
            videoPicParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoPic.setLayoutParams(videoPicParams);
            view.addView(videoPic);
            videoPic.setImageURL(videoInfoArr.get(pageIndex).coverUrl, null);
            // Taps on the cover are taken by this listener and only logged.
            videoPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SlugLog.i(TAG, "videoPic clicked");
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return videoPic;
    }

    /**
     * 视频界面加载视图
     */
    public Loading addLoading(RelativeLayout view) {

        try {
            // Returns a Loading already shown inside view, or null if creation fails; getViews
            // hides it straight away, and other code shows it on demand.
            SlugLog.i(TAG, "start addLoading");
            Loading loading = new Loading(context, view);
            loading.show();
            return loading;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }

    /**
     * 主动销毁播放器
     */
    public void itemVideoDestroy() {
        try {
            // Tear-down for the tab. It stops the progress ticker, destroys the current page
            // (which releases the shared player and empties the main and auto-hide handler
            // queues), and releases the adult check.
            SlugLog.i(TAG, "start itemVideoDestroy");
            if (playTimeHandler != null) {
                playTimeHandler.removeCallbacksAndMessages(null);
                playTimeHandler = null;

            }

            if (curVerticlItemView != null) {
                curVerticlItemView.destroy();
            }

            if (adultCertify != null) {
                adultCertify.destroy();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * One pager page for videoInfoArr at position. Children are stacked in the order added, later
     * ones on top: player wrap, cover, loading, title, function panel, playback controller,
     * definition backdrop, and, after the first tap on the definition label, the definition list.
     */
    public class VerticalViewItem extends RelativeLayout {

        private Context context;
        public RelativeLayout mediaPlayerWrap;
        public Loading playerLoading;
        public NetWorkImageView videoPic;
        private MainRightFnView functionView;   // 包含点赞等的视图

        public RelativeLayout coverPicWrap;
        public RelativeLayout loadingWrap;
        private int position;
        public TextView videoTitle;

        public View controllerView;
        public TextView totalTime;
        public TextView currentPlayTime;
        public SeekBar progressBar;
        public ImageView playButton;
        /**
         * True while the user drags the seek bar; the progress ticker skips its updates while it
         * is set.
         */
        public boolean isSeeking = false;
        private FrameLayout playerDefinition;
        public TextView defineTextView;
        private DefinitionItemAdapter definitionItemAdapter;
        /**
         * Filled by the player's net-info callback and null until then; the definition list shows
         * no rows while it is null.
         */
        public ArrayList<TVideoNetInfo.DefinitionInfo> defnInfos = null;
        /**
         * Index into defnInfos of the current definition, highlighted when the list opens.
         */
        public int selectedPostion;

        public View defineBg;
        public Button headButton;
        public Button shareButton;
        public Button voteButton;

        public VerticalViewItem(Context c, int position) {
            super(c);
            context = c;
            this.position = position;
            getViews();
        }

        private void getViews() {
            // Builds the page's views once, in stacking order. The title, function panel and
            // controller start INVISIBLE and are shown by refreshOrientation when this page
            // becomes primary.
            try {
                SlugLog.i(TAG, "start getViews：" + selectedPosition);
                mediaPlayerWrap = new RelativeLayout(context);// 存储播放器的容器
                RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // The shared player is placed in mediaPlayerWrap, and setPrimaryItem tests
                // membership with indexOfChild on it.
                addView(mediaPlayerWrap, mediaParams);
                coverPicWrap = new RelativeLayout(context);
                addView(coverPicWrap, SlugUtil.getRelativeMatchLayoutParams());
                videoPic = addCoverPic(coverPicWrap, position);
                loadingWrap = new RelativeLayout(context);
                addView(loadingWrap, SlugUtil.getRelativeMatchLayoutParams());
                playerLoading = addLoading(loadingWrap);
                // The spinner is created shown and then hidden at once; setPrimaryItem and the
                // player callbacks show it later.
                playerLoading.hide();

                // 标题
                videoTitle = new TextView(context);
                videoTitle.setText(videoInfoArr.get(position).title);
                videoTitle.setTextColor(SlugUtil.HextoColor("#ffeff4fb"));
                videoTitle.setTextSize(14);
                videoTitle.setGravity(Gravity.CENTER_VERTICAL);

                addView(videoTitle);
                videoTitle.setVisibility(INVISIBLE);

                // The function panel receives the tab itself, this page's VideoInfo and the outer
                // callback.
                functionView = new MainRightFnView(context, tabViewItem, videoInfoArr.get(position), clickCallback);

                RelativeLayout.LayoutParams functionParams = SlugUtil.getRelativeWrapLayoutParams();
                functionParams.width = SlugUtil.densityPx(context, 170);
                functionParams.height = SlugUtil.densityPx(context, 530);

                functionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                functionParams.addRule(RelativeLayout.CENTER_VERTICAL);// 垂直居中
                addView(functionView, functionParams);
                functionView.setVisibility(INVISIBLE);

                Resources resource = context.getResources();
                String packName = context.getPackageName();
                // The controller layout and its child ids are found by name at runtime through
                // getIdentifier, so renaming those resources breaks these lookups.
                controllerView =
                        LayoutInflater.from(context).inflate(resource.getIdentifier("slugsdk_video_player_controller", "layout",
                                packName), null);
                totalTime =
                        controllerView.findViewById(resource.getIdentifier("slugsdkVideoTotalTime", "id", packName));
                currentPlayTime = controllerView.findViewById(resource.getIdentifier("slugsdkVideoCurrentPlayTime",
                        "id", packName));
                RelativeLayout.LayoutParams controllerParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                controllerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                controllerParams.bottomMargin = SlugUtil.densityPx(context, 40);
                addView(controllerView, controllerParams);
                controllerView.setVisibility(INVISIBLE);
                playButton =
                        controllerView.findViewById(resource.getIdentifier("slugsdkVideoStartPauseBtn", "id", packName));
                playButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Toggles playback, then picks the icon from the resulting state: the
                        // pause icon while playing, the play icon otherwise.
                        videoPlayerView.clickPlayOrPause();
                        if (videoPlayerView.isClickPlaying()) {
                            playButton.setImageDrawable(context.getResources().getDrawable(
                                    resource.getIdentifier("slugsdk_video_btn_pause", "drawable", packName)));
                        } else {
                            playButton.setImageDrawable(context.getResources().getDrawable(
                                    resource.getIdentifier("slugsdk_video_btn__play", "drawable", packName)));
                        }
                    }
                });

                progressBar =
                        controllerView.findViewById(resource.getIdentifier("slugsdkVideoProgressBar", "id", packName));
                progressBar.setThumb(context.getResources().getDrawable(
                        resource.getIdentifier("slugsdk_video_player_seekbar_thumb", "drawable", packName)));
                progressBar.setThumbOffset(0);
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    private int currentPosition;

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        try {
                            // Releasing the bar clears isSeeking, restarts the auto-hide, seeks to
                            // the last dragged position, and resumes playback if it was paused.
                            isSeeking = false;
                            setDismissHideHandler(VerticalViewItem.this);
                            videoPlayerView.seekTo(currentPosition);
                            if (!videoPlayerView.isClickPlaying()) {
                                videoPlayerView.clickPlayOrPause();
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            // Only user drags count: they set isSeeking, cancel the auto-hide and
                            // preview the target time; for example, progress 65000 shows "01:05".
                            // The ticker's own setProgress calls arrive with fromUser false and
                            // are ignored.
                            if (fromUser) {
                                isSeeking = true;
                                removeDismissHideHandler();
                                currentPosition = progress;
                                currentPlayTime.setText(String.format("%02d:%02d", progress / 1000 / 60, progress / 1000 % 60));
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });

                // 清晰度选择背景
                defineBg = new View(context);
                defineBg.setVisibility(GONE);
                RelativeLayout.LayoutParams bgParams = SlugUtil.getRelativeMatchLayoutParams();
                // The backdrop covers the whole page under the list. Tapping it closes the list
                // and restarts the auto-hide only while playing.
                defineBg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (playerDefinition != null) {
                            playerDefinition.setVisibility(INVISIBLE);
                        }
                        defineBg.setVisibility(GONE);
                        if (videoPlayerView.isClickPlaying()) {
                            setDismissHideHandler(VerticalViewItem.this);
                        }
                    }
                });

                addView(defineBg, bgParams);

                // 清晰度选择
                defineTextView =
                        controllerView.findViewById(resource.getIdentifier("slugsdkVideoDefinition", "id", packName));
                defineTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // defnInfos.toString() throws while defnInfos is null, so before the
                            // first net-info update the catch below ends the tap and nothing
                            // opens.
                            SlugLog.i(TAG, "addPlayerDefinition defnInfos" + defnInfos.toString());
                            removeDismissHideHandler();
                            defineBg.setVisibility(VISIBLE);

                            // The list is built and added on the first tap only; later taps
                            // refresh its rows and show it again, so each page holds one
                            // playerDefinition.
                            if (definitionItemAdapter == null) {
                                definitionItemAdapter = new DefinitionItemAdapter(selectedPostion);
                                playerDefinition = (FrameLayout) LayoutInflater.from(context).inflate(
                                        resource.getIdentifier("slugsdk_video_player_definition", "layout", packName),
                                        null);
                                playerDefinition.setVisibility(VISIBLE);

                                ListView playerDefinitionList = playerDefinition.findViewById(resource
                                        .getIdentifier("slugsdkVideoDefinitionList", "id", packName));
                                playerDefinitionList.setAdapter(definitionItemAdapter);
                                RelativeLayout.LayoutParams definitionParams =
                                        new RelativeLayout.LayoutParams(SlugUtil.dp2px(context, 240),
                                                LayoutParams.MATCH_PARENT);
                                definitionParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                addView(playerDefinition, definitionParams);
                                definitionItemAdapter.setSelectedItem(selectedPostion);
                                playerDefinitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        try {
                                            // A row tap switches the player to that definition and
                                            // updates the label and highlight before hiding the
                                            // list.
                                            TVideoNetInfo.DefinitionInfo info = defnInfos.get(position);
                                            SlugLog.i(TAG, "getDefn:" + info.getDefn() + ";position:" + position);
                                            videoPlayerView.switchDefinition(info.getDefn(), 0);
                                            defineTextView.setText(info.getDefnName().substring(0, 2));
                                            selectedPostion = position;
                                            definitionItemAdapter.setSelectedItem(position);
                                            // 隐藏清晰度部分
                                            playerDefinition.setVisibility(INVISIBLE);
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                    }
                                });
                            } else {
                                definitionItemAdapter.notifyDataSetChanged();
                                definitionItemAdapter.setSelectedItem(selectedPostion);
                                playerDefinition.setVisibility(VISIBLE);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

        public void setProgressMax(long duration) {
            // The duration is in milliseconds and becomes the bar's maximum, matching the ticker's
            // setProgress; for example, 125000 shows "02:05". The int cast limits it to about 24.8
            // days.
            if (progressBar != null) {
                this.progressBar.setMax((int) duration);
                this.totalTime.setText(String.format("%02d:%02d", duration / 1000 / 60, duration / 1000 % 60));
            }
        }

        /**
         * 销毁包含在VerticalViewItem中的播放器等视图
         */
        public void destroy() {
            // Destroys the shared player whichever page holds it, detaches it, and nulls the
            // field, so a later setPrimaryItem would create a new one. It then empties the main
            // and auto-hide handler queues, dropping pending fetch messages and posted view
            // updates.
            try {
                SlugLog.i(TAG, "start destroy videoPlayerView：" + videoPlayerView);
                if (videoPlayerView != null) {
                    videoPlayerView.destroy();
                    if (videoPlayerView.getParent() != null) {
                        ((ViewGroup) videoPlayerView.getParent()).removeView(videoPlayerView);
                    }
                    videoPlayerView = null;
                }

                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (controllerHandler != null) {
                    controllerHandler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

        /**
         * Lists defnInfos by name. The row at selectedItem is drawn blue and also sets the label
         * to its first two characters; the other rows are white.
         */
        private class DefinitionItemAdapter extends BaseAdapter {
            private int padding = 0;
            private int textSize = 0;
            private int fullScreenTextSize = 0;
            private int selectedItem = 0;

            public DefinitionItemAdapter(int selected) {
                try {
                    // The padding is applied above and below each row's text.
                    padding = SlugUtil.dp2px(context, 28);
                    fullScreenTextSize = SlugUtil.dp2sp(context, 10);
                    textSize = SlugUtil.dp2sp(context, 9);
                    selectedItem = selected;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }

            public void setSelectedItem(int selected) {
                selectedItem = selected;
            }

            @Override
            public int getCount() {
                try {
                    SlugLog.i(TAG, "start getCount");
                    if (defnInfos != null) {
                        return defnInfos.size();
                    }
                    return 0;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                    return 0;
                }

            }

            @Override
            public Object getItem(int position) {
                try {
                    return position;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                    return 0;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textTagView = new TextView(context);
                try {
                    AbsListView.LayoutParams listItemParams =
                            new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    textTagView.setLayoutParams(listItemParams);
                    textTagView.setGravity(Gravity.CENTER);
                    textTagView.setPadding(0, padding, 0, padding);
                    String text = defnInfos.get(position).getDefnName();
                    textTagView.setText(text);
                    textTagView.setTextSize(14);

                    if (selectedItem == position) {
                        defineTextView.setText(text.substring(0, 2));
                        textTagView.setTextColor(Color.rgb(0x55, 0x95, 0xff));
                    } else {
                        textTagView.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
                return textTagView;
            }
        }

    }

    /**
     * Holder filled from the JSON built in fetchVideoListData. Fields are assigned in order inside
     * one try, so a missing key leaves that field and every later one at the Java default (null, 0
     * or false). userId is set to the empty string.
     */
    public class VideoInfo {
        public String url;
        public String vid;
        public String title;
        public String coverUrl;
        public String userId;
        public int width;
        public int height;
        public int commentCount;
        public String desc;
        public String videoId;
        public int likeCount;
        public boolean liked;
        public int shareCount;
        public String userAvatar;
        public String userName;
        public String thumbnailUrl;
        public long headLen;

        public VideoInfo(JSONObject info) {

            try {
                SlugLog.i(TAG, "start VideoInfo");
                this.url = info.getString("url");
                this.vid = info.getString("vid");
                this.title = info.getString("title");
                this.coverUrl = info.getString("coverUrl");
                this.userId = "";
                this.width = info.getInt("width");
                this.height = info.getInt("height");
                this.commentCount = info.getInt("commentCount");
                this.desc = info.getString("desc");
                this.videoId = info.getString("videoId");
                this.likeCount = info.getInt("likeCount");
                this.liked = info.getBoolean("liked");
                this.shareCount = info.getInt("shareCount");
                this.userAvatar = info.getString("userAvatar");
                this.userName = info.getString("userName");
                this.thumbnailUrl = info.getString("thumbnailUrl");
                this.headLen = info.getLong("headLen");
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }
}
