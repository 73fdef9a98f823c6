/*
 * Builds a vertical column of tappable items for one short video: a vote button, a share button
 * and a "yingdi" item, each an icon above a text label. The constructor adds them in that order
 * through addItem, which chains each new item below the previous one via addedItemWrap. A vote
 * click updates curOpVoted, the icon and the shown count on screen, plays the tab view's
 * VoteAnimationView and may send a like or unlike GET on a background thread. Share clicks go to
 * the callback, and the yingdi item opens an installed app or a download page.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugResource;
import com.tencent.slugsdk.util.SlugUtil;

import org.json.JSONObject;

public class MainRightFnView extends RelativeLayout {
    private static final String TAG = "MainRightFnView";

    private Context context;
    private ShortVideoTabView tabItemView;
    /**
     * Last item wrapper added; the next item is placed below it, so addItem calls must be made in
     * display order.
     */
    private RelativeLayout addedItemWrap;
    private ShortVideoTabView.VideoInfo videoInfo;
    private String videoId;

    /**
     * Vote state as currently shown, seeded from videoInfo.liked and changed by vote clicks
     * without waiting for any server reply.
     */
    private boolean curOpVoted;
    private ShortVideoView callback;

    public MainRightFnView(Context context, ShortVideoTabView tabItemView, final ShortVideoTabView.VideoInfo
            videoInfo, ShortVideoView callback) {
        super(context);
        try {
            SlugLog.i(TAG,"start MainRightFnView");
            this.context = context;
            this.tabItemView = tabItemView;
            this.videoInfo = videoInfo;
            this.callback = callback;

            curOpVoted = videoInfo.liked;
            Drawable iconVote;
            if(curOpVoted){
                iconVote = SlugResource.sVideoVotedIcon;
            }else{
                iconVote = SlugResource.sVideoVoteIcon;
            }
            // Icon sizes are dp values that addItem converts with densityPx; the vote item keeps
            // the original liked flag as the baseline for later count changes.
            addItem(new ItemInfo(videoInfo.likeCount, iconVote, 73, 68, "vote",videoInfo.liked,""));

            addItem(new ItemInfo(videoInfo.shareCount, SlugResource.sVideoBtnShare, 68, 62, "share",false,""));

            // The count 0 here is never displayed, because addItem shows iconText for this item
            // type instead.
            addItem(new ItemInfo(0, SlugResource.sVideoBtnYingdi, 62, 62, "yingdi",false,"查看更多"));


        }catch(Exception e){
            // A failure is only logged, so items added before it stay in the layout.
            SlugLog.e(TAG,e);
        }

    }

    /**
     * Creates one item: a full-width 116dp wrapper holding the icon with the label 8dp below it,
     * wires click handling by itemType and appends the wrapper to this layout.
     */
    private void addItem(final ItemInfo itemInfo) {
        try {

            final ImageView itemImage = new ImageView(context);
            final TextView itemText = new TextView(context);
            SlugLog.i(TAG, "start addItem " + itemInfo.itemType);

            RelativeLayout itemWrap = new RelativeLayout(context);
            LayoutParams itemWrapParams = SlugUtil.getRelativeWrapLayoutParams();
            itemWrapParams.width = LayoutParams.MATCH_PARENT;
            itemWrapParams.height = SlugUtil.densityPx(context, 116);
            itemWrapParams.addRule(CENTER_HORIZONTAL);


            // The first item has no BELOW rule and sits at the top; each later item sits 26dp
            // below the previous wrapper.
            if (addedItemWrap != null) {
                itemWrapParams.addRule(BELOW, addedItemWrap.getId());
                itemWrapParams.topMargin = SlugUtil.densityPx(context, 26);
            }
            addedItemWrap = itemWrap;

            if(itemInfo.itemType.equals("comment")){
                // INVISIBLE keeps the wrapper's layout space, so items placed below it do not move
                // up.
                itemWrap.setVisibility(INVISIBLE);
            }



            // A generated id is needed so that the next item's BELOW rule can refer to this
            // wrapper.
            itemWrap.setId(generateViewId());

            itemWrap.setOnClickListener(new OnClickListener() {
                long lastClickTime;    //上次点击的时间
                // Clicks closer together than this many milliseconds count as one series.
                final long MAX_CLICK_DURATION = 300;
                int seriesClickCount =1;    //连续点击次数
                // Set only on series clicks; true when the series turned an unvoted state into
                // voted, so that the like request still goes out.
                boolean shouldSendRequest = false;
                @Override
                public void onClick(View v) {
                    try {
                        SlugLog.i(TAG, "start MainRightFnView button click");
                        if (itemInfo.itemType.equals("share")) {
                            // Passes the label so the callback can update the displayed share
                            // count itself.
                            callback.shareButtonClick(MainRightFnView.this.tabItemView, itemText,videoInfo);
                        } else if (itemInfo.itemType.equals("vote")) {

                            // uptimeMillis does not jump with wall-clock changes; lastClickTime
                            // starts at 0, so the first click always counts as non-consecutive.
                            long time = SystemClock.uptimeMillis();
                            long duration = time - lastClickTime;  //当前事件离上次点击时间的间隔
                            lastClickTime = time;
                            if (duration < MAX_CLICK_DURATION) {
                                //连续点击
                                seriesClickCount++;
                                SlugLog.i(TAG, "totalclickTimes1:" + seriesClickCount);
                            } else {
                                //非连续点击
                                seriesClickCount = 1;
                                SlugLog.i(TAG, "totalclickTimes2:" + SystemClock.uptimeMillis());

                            }

                            // The animation overlay is created lazily on the tab view and reused
                            // by later clicks.
                            if (MainRightFnView.this.tabItemView.voteAnimationView == null) {
                                MainRightFnView.this.tabItemView.voteAnimationView = new VoteAnimationView(context);
                                MainRightFnView.this.tabItemView.addView(MainRightFnView.this.tabItemView.voteAnimationView, SlugUtil.getRelativeMatchLayoutParams());
                            }

                            // Every series click animates, but a single click animates only when
                            // it turns the vote on.
                            if (seriesClickCount > 1 || (seriesClickCount == 1 && !curOpVoted)) {
                                MainRightFnView.this.tabItemView.voteAnimationView.addAnimationEl(v, seriesClickCount);
                            }

                            // A rapid series only ever sets the vote and never clears it. Example:
                            // unvoted, two taps 200ms apart: the first toggles to voted and sends
                            // like; the second sets shouldSendRequest false, so no second request
                            // is sent.
                            if(seriesClickCount > 1) {
                                shouldSendRequest = !curOpVoted;
                                curOpVoted = true;
                            }else {
                                curOpVoted = !curOpVoted;
                            }

                            Drawable iconVote;
                            if (curOpVoted) {
                                iconVote = SlugResource.sVideoVotedIcon;
                            } else {
                                iconVote = SlugResource.sVideoVoteIcon;
                            }
                            itemImage.setImageDrawable(iconVote);
                            // The count is derived from the original count and liked flag rather
                            // than accumulated, so repeated toggles stay within one of it.
                            // Example: count 10, not liked at first: voted shows 11, unvoted shows
                            // 10.
                            int voteCount = itemInfo.count;
                            if (!itemInfo.voted && curOpVoted) {
                                voteCount += 1;
                            }else if(itemInfo.voted && !curOpVoted){
                                voteCount -= 1;
                            }
                            itemText.setText(ShortVideoUtil.countFormat(voteCount));

                            // Series clicks that leave an already voted state unchanged stop here,
                            // after updating the screen but without a request.
                            if( (seriesClickCount > 1 && !shouldSendRequest) ){
                                return;
                            }

                            final String votePath;
                            if (curOpVoted) {
                                votePath = "/moss/svideo/like";
                            } else {
                                votePath = "/moss/svideo/unlike";
                            }
                            final String requestUrl = votePath + "?id=" + videoInfo.videoId;
                            // The request runs off the UI thread and its callbacks only log, so
                            // the icon and count are not changed back if the call fails.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ShortVideoRequest.requestGet(requestUrl, new ShortVideoRequest.RequestCallback() {
                                        @Override
                                        public void successCallback(JSONObject result) {
                                            SlugLog.i(TAG, "vote url: " + votePath + " vote result: " + result.toString());
                                        }

                                        @Override
                                        public void failedCallback(String error) {
                                            SlugLog.e(TAG,error);
                                        }
                                    });
                                }
                            }).start();

                        }else if(itemInfo.itemType.equals("yingdi")){
                            // If the app with this package is installed, it is opened with a deep
                            // link and a camp_enter event is reported; otherwise a download page
                            // opens through ACTION_VIEW.
                            if(SlugUtil.appInstalled(context,"com.tencent.gamehelper.zalvetra")){
                                SlugUtil.openInstalledApp(context,"com.tencent.gamehelper.zalvetra","smobagamehelper://infonews?channelname=%E7%9F%AD%E8%A7%86%E9%A2%91");
                                ShortVideoUtil.reportPlayedTime("camp_enter",0L,videoInfo.videoId,0L);
                            }else{
                                Uri uri = Uri.parse("https://download.example/helper_download.htm");
                                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                context.startActivity(intent);
                            }

                        }
                    }catch(Exception e){
                        SlugLog.e(TAG,e);
                    }
                }
            });

            // The wrapper joins this layout first; the icon and label are then added inside it.
            addView(itemWrap, itemWrapParams);

            LayoutParams iconImageParams = SlugUtil.getRelativeWrapLayoutParams();
            iconImageParams.width = SlugUtil.densityPx(context, itemInfo.iconWidth);
            iconImageParams.height = SlugUtil.densityPx(context, itemInfo.iconHeight);
            iconImageParams.addRule(CENTER_HORIZONTAL);

            itemImage.setImageDrawable(itemInfo.icon);
            itemImage.setId(generateViewId());
            itemWrap.addView(itemImage, iconImageParams);

            LayoutParams miscParams = SlugUtil.getRelativeWrapLayoutParams();
            miscParams.width = LayoutParams.MATCH_PARENT;
            miscParams.topMargin = SlugUtil.densityPx(context, 8);
            miscParams.addRule(BELOW, itemImage.getId());
            // The yingdi item shows its fixed iconText at 10sp; every other item shows the
            // formatted count at 14sp.
            if(itemInfo.itemType.equals("yingdi")){
                itemText.setText(itemInfo.iconText);
                itemText.setTextSize(10.0F);
            }else {
                itemText.setText(ShortVideoUtil.countFormat(itemInfo.count));
                itemText.setTextSize(14.0F);
            }

            itemText.setGravity(Gravity.CENTER);
            itemText.setTextColor(SlugUtil.HextoColor("#ffffffff"));

            itemWrap.addView(itemText, miscParams);
        }catch(Exception e){
            SlugLog.i(TAG,"addItem error"+e.getMessage());
            SlugLog.e(TAG,e);
        }
    }


    /**
     * Callback contract for the head and share actions; the share method receives the label view
     * so it can change the count.
     */
    public interface mainFunctionClick {
        void headButtonClick(ShortVideoTabView tabItemView, ShortVideoTabView.VideoInfo videoInfo);
        void shareButtonClick(ShortVideoTabView tabItemView, TextView itemText, ShortVideoTabView.VideoInfo videoInfo);

    }

    /**
     * Settings for one item: the count shown, the icon and its size in dp, the itemType that
     * selects click behavior, the initial voted flag that serves as the vote count baseline, and
     * the label text used by the yingdi item.
     */
    public class ItemInfo {
        public int iconWidth;
        public int iconHeight;
        public Drawable icon;
        public int count;
        public boolean voted;
        public String itemType;
        public String iconText;


        public ItemInfo(int count, Drawable icon, int iconWidth, int iconHeight, String itemType,boolean voted,String iconText) {
            this.count = count;
            this.icon = icon;
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
            this.itemType = itemType;
            this.voted = voted;
            this.iconText = iconText;
        }
    }


}
