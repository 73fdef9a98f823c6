/*
 * Builds a share overlay: a full-size view whose tap hides it, holding a tinted panel with four
 * share targets. The constructor wires the dismiss tap, creates the panel and its inner container,
 * adds the items through addShareItem, then lays them out once with refreshOrientation, which
 * callers can run again when the orientation changes. show() swaps in the video and the counter
 * TextView that later item taps read, and hide() makes the overlay invisible. A tap on an item
 * raises the shown share count, builds a share JSON, asks the server for a tag on a new thread,
 * then hands the JSON to shareToQQWX, which routes it by item type.
 */
package com.tencent.slugsdk.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugResource;
import com.tencent.slugsdk.util.SlugShare;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

//弹窗内容
public class ShareFnView extends RelativeLayout {
    private final static String TAG = "ShareFnView";
    private Context context;
    private Activity act;
    private TextView shareTextView;
    /**
     * Read when an item is tapped, not when the item is created, so values set by show() apply to
     * items built earlier.
     */
    private ShortVideoTabView.VideoInfo videoInfo;
    private RelativeLayout shareViewWrap, shareInerWrap;
    /**
     * Item views in insertion order; refreshOrientation chains each one to the previous, so the
     * order here is the on-screen order.
     */
    private List<RelativeLayout> addedShareItemList = new LinkedList<>();

    private class ShareItemInfo {
        public String title;
        public Drawable icon;
        public String shareUrl;
        public String itemType;

        public ShareItemInfo(String title, Drawable icon, String shareUrl, String itemType) {
            this.title = title;
            this.icon = icon;
            this.shareUrl = shareUrl;
            this.itemType = itemType;
        }
    }

    /**
     * Base page for the shared link; the tap handler appends "?id=" and, when the server replies,
     * "&stag=".
     */
    private final String shareUrl = "https://shortvideo.example/ingame/entrance/shortvideo/short-video.html";

    public ShareFnView(final Context context, Activity act, TextView shareTextView, ShortVideoTabView.VideoInfo videoInfo) {
        super(context);

        // Any exception is only logged, which can leave the overlay partly built.
        try {
            SlugLog.i(TAG, "start ShareFnView");
            this.context = context;
            this.act = act;
            this.shareTextView = shareTextView;
            this.videoInfo = videoInfo;

            //遮罩按钮点击消失
            bindOverLayEvent();

            //分享浮层
            shareViewWrap = new RelativeLayout(context);
            shareViewWrap.setBackgroundColor(SlugUtil.HextoColor("#B3091934"));
            addView(shareViewWrap);
            // Giving the panel its own click handler means taps on it are consumed here and do not
            // reach the overlay's hide listener.
            shareViewWrap.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlugLog.i(TAG, "start shareViewWrap click ");
                }
            });

            //分享列表内部容器
            shareInerWrap = new RelativeLayout(context);
            shareViewWrap.addView(shareInerWrap);

            // The itemType strings are the keys shareToQQWX switches on.
            addShareItem(new ShareItemInfo("微信", SlugResource.sVideoShareWechat, "", "wx"));
            addShareItem(new ShareItemInfo("朋友圈", SlugResource.sVideoShareFriends, "", "wxFriend"));
            addShareItem(new ShareItemInfo("QQ", SlugResource.sVideoShareQQ, "", "qq"));
            addShareItem(new ShareItemInfo("QQ空间", SlugResource.sVideoShareQzone, "", "qzone"));

            int orientation = context.getResources().getConfiguration().orientation;
            // Items must already be added before this call, since it only positions views already
            // in addedShareItemList.
            refreshOrientation(orientation);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //横纵屏布局变化
    public void refreshOrientation(int orientation) {
        // Any value other than portrait, including an undefined orientation, takes the landscape
        // branch.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: a 150dp bar across the bottom of the overlay.
            RelativeLayout.LayoutParams shareViewWrapLP = SlugUtil.getRelativeWrapLayoutParams();
            shareViewWrapLP.width = LayoutParams.MATCH_PARENT;
            shareViewWrapLP.height = SlugUtil.densityPx(context, 150);
            shareViewWrapLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            shareViewWrap.setLayoutParams(shareViewWrapLP);


            RelativeLayout.LayoutParams shareInerWrapLP = SlugUtil.getRelativeMatchLayoutParams();
            // Room for the row: four 130dp items plus three 10px gaps, that is 520dp + 30px, fit
            // in 550dp.
            shareInerWrapLP.width = SlugUtil.densityPx(context, 550);
            shareInerWrapLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            shareInerWrap.setLayoutParams(shareInerWrapLP);

            RelativeLayout php = null;
            for (RelativeLayout shareItem : this.addedShareItemList) {
                RelativeLayout.LayoutParams shareItemLP = SlugUtil.getRelativeWrapLayoutParams();
                shareItemLP.width = SlugUtil.densityPx(context, 130);
                shareItemLP.height = SlugUtil.densityPx(context, 136);
                shareItemLP.addRule(RelativeLayout.CENTER_VERTICAL);
                // The first item has no anchor and sits at the left; each later one goes RIGHT_OF
                // the previous id, which is why addShareItem gives every item an id. The margin is
                // raw pixels, not dp.
                if (php != null) {
                    shareItemLP.addRule(RelativeLayout.RIGHT_OF, php.getId());
                    shareItemLP.leftMargin = 10;
                }
                shareItem.setLayoutParams(shareItemLP);
                php = shareItem;
            }

        } else {
            // Landscape: a 180dp full-height column pinned to the top right.
            RelativeLayout.LayoutParams shareViewWrapLP = SlugUtil.getRelativeWrapLayoutParams();
            shareViewWrapLP.width = SlugUtil.densityPx(context, 180);
            shareViewWrapLP.height = LayoutParams.MATCH_PARENT;
            shareViewWrapLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            shareViewWrapLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            shareViewWrap.setLayoutParams(shareViewWrapLP);


            RelativeLayout.LayoutParams shareInerWrapLP = SlugUtil.getRelativeMatchLayoutParams();
            // Room for the column: four 136dp items plus three 20px gaps, 544dp + 60px, inside
            // 588dp.
            shareInerWrapLP.height = SlugUtil.densityPx(context, 588);
            shareInerWrapLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            shareInerWrap.setLayoutParams(shareInerWrapLP);
            //item位置：竖向依次排列
            RelativeLayout php = null;
            for (RelativeLayout shareItem : this.addedShareItemList) {
                RelativeLayout.LayoutParams shareItemLP = SlugUtil.getRelativeWrapLayoutParams();
                shareItemLP.width = SlugUtil.densityPx(context, 130);
                shareItemLP.height = SlugUtil.densityPx(context, 136);
                shareItemLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (php != null) {
                    shareItemLP.addRule(RelativeLayout.BELOW, php.getId());
                    shareItemLP.topMargin = 20;
                }
                shareItem.setLayoutParams(shareItemLP);
                php = shareItem;
            }
        }
    }

    //分享
    private void shareToQQWX(JSONObject json, String itemType) {
        try {
            SlugLog.i(TAG, "start shareToQQWX，json：" + json.toString());
            // Each send helper gets a scene value: wx and qq set 2, wxFriend and qzone set 1. The
            // JSON is changed in place, so the caller's object carries the scene afterwards. An
            // unmatched type falls through the switch and nothing is sent.
            switch (itemType) {
                case "wx":
                    json.put("scene", 2);
                    SlugShare.sendToWeixin(json, act);
                    break;
                case "wxFriend":
                    json.put("scene", 1);
                    SlugShare.sendToWeixin(json, act);
                    break;
                case "qq":
                    json.put("scene", 2);
                    SlugShare.sendToQQ(json, act);
                    break;
                case "qzone":
                    json.put("scene", 1);
                    SlugShare.sendToQQ(json, act);
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //添加弹窗分享项
    private void addShareItem(final ShareItemInfo shareItemInfo) {
        try {
            SlugLog.i(TAG, "start addShareItem");
            RelativeLayout shareItem = new RelativeLayout(context);
            // Listed before its id is set; that id is what refreshOrientation anchors the next
            // item to.
            addedShareItemList.add(shareItem);
            shareItem.setId(this.generateViewId());

            //分享项点击
            shareItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SlugLog.i(TAG, "start share icon click， count:" + videoInfo.shareCount);

                        // The on-screen count is raised only when a TextView is attached, and it
                        // is raised before the server request, whatever that request returns.
                        if (shareTextView != null) {
                            videoInfo.shareCount++;
                            SlugLog.i(TAG, "videoInfo.shareCount " + videoInfo.shareCount);
                            shareTextView.setText(ShortVideoUtil.countFormat(videoInfo.shareCount));
                        } else {
                            SlugLog.e(TAG, "shareTextView is null");
                        }

                        // Captures the video at tap time so the tagged URL still uses this video
                        // if show() replaces videoInfo before the reply arrives.
                        final ShortVideoTabView.VideoInfo clickedInfo = videoInfo;
                        final JSONObject json = new JSONObject();
                        json.put("title", videoInfo.title);
                        json.put("desc", "");
                        // Untagged URL set first; it is what gets shared if the request fails.
                        json.put("url", shareUrl + "?id=" + videoInfo.videoId);
                        json.put("imgUrl", videoInfo.thumbnailUrl);

                        SlugLog.i(TAG, shareItemInfo.title + ", shareCount:" +
                                videoInfo.shareCount + " videoid:" + videoInfo.videoId);

                        //请求分享（增加分享数量）
                        final String requestUrl = ShortVideoConfig.REQUEST_SHARE + "?id=" + videoInfo.videoId;

                        // The request runs on a new thread; shareToQQWX is then called from
                        // whichever thread requestGet runs its callbacks on.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ShortVideoRequest.requestGet(requestUrl, new ShortVideoRequest.RequestCallback() {
                                    @Override
                                    public void successCallback(JSONObject data) { //返回stag发起分享
                                        try {
                                            //report success
                                            SlugLog.i(TAG, "report share success，data:" + data);
                                            // A success with null data sends no share; a reply
                                            // without "stag" makes getString throw, which is
                                            // logged, also without sharing.
                                            if (data != null) {
                                                String stag = data.getString("stag");
                                                json.put("url", shareUrl + "?id=" + clickedInfo.videoId + "&stag=" + stag);
                                                shareToQQWX(json, shareItemInfo.itemType);
                                            }
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                    }

                                    @Override
                                    public void failedCallback(String message) {//不影响分享作用
                                        try {
                                            //report error
                                            SlugLog.e(TAG, "report share failed");
                                            // A failed request still shares, using the URL without
                                            // stag.
                                            shareToQQWX(json, shareItemInfo.itemType);
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                    }
                                });
                            }
                        }).start();
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            // Items go into the inner container, whose width or height refreshOrientation sets to
            // hold the whole row or column.
            shareInerWrap.addView(shareItem);

            ImageView shareItemIcon = new ImageView(context);
            // A 79dp icon centred at the top of the 130x136dp item, leaving room for the label
            // beneath it.
            RelativeLayout.LayoutParams iconLP = SlugUtil.getRelativeWrapLayoutParams();
            iconLP.width = SlugUtil.densityPx(context, 79);
            iconLP.height = SlugUtil.densityPx(context, 79);
            iconLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

            shareItemIcon.setImageDrawable(shareItemInfo.icon);
            shareItemIcon.setId(this.generateViewId());
            shareItem.addView(shareItemIcon, iconLP);

            TextView shareItemDes = new TextView(context);
            RelativeLayout.LayoutParams desLP = SlugUtil.getRelativeWrapLayoutParams();
            desLP.width = LayoutParams.MATCH_PARENT;
            // The label is anchored BELOW the icon by id; this 8 is pixels, while setTextSize(14)
            // is in sp.
            desLP.topMargin = 8;
            desLP.addRule(RelativeLayout.BELOW, shareItemIcon.getId());
            shareItemDes.setText(shareItemInfo.title);
            shareItemDes.setGravity(Gravity.CENTER);
            shareItemDes.setTextSize(14);
            shareItemDes.setTextColor(SlugUtil.HextoColor("#ffcfd9e8"));
            shareItem.addView(shareItemDes, desLP);

        } catch (Exception e) {
            SlugLog.i(TAG, "addShareItem error" + e.getMessage());
            SlugLog.e(TAG, e);
        }
    }

    //浮层展示
    public void show(TextView shareTextView, ShortVideoTabView.VideoInfo videoInfo) {
        // Replacing these lets one overlay serve different videos, because item listeners read the
        // fields when tapped.
        this.shareTextView = shareTextView;
        this.videoInfo = videoInfo;
        setVisibility(VISIBLE);
    }

    //浮层隐藏
    public void hide() {
        try {
            SlugLog.i(TAG, "start SlugSVideoShare hide ");
            // INVISIBLE keeps the overlay's layout space, unlike GONE.
            ShareFnView.this.setVisibility(INVISIBLE);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //遮罩按钮点击消失
    private void bindOverLayEvent() {
        // Taps anywhere on the overlay outside the panel hide it.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }
}
