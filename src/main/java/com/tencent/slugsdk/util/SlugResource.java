package com.tencent.slugsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The short-video feed's pictures, loaded once from the app's drawables named slugsdk_video_*.
 */
public class SlugResource {
    public static Drawable sVideoBtnBack;
    public static Drawable sVideoBtnPause;
    public static Drawable sVideoBtnShare;
    public static Drawable sVideoBtnYingdi;
    public static Drawable sVideoLoading;
    public static Drawable sVideoShareWechat;
    public static Drawable sVideoShareFriends;
    public static Drawable sVideoShareQQ;
    public static Drawable sVideoShareQzone;
    public static Drawable sVideoTipsBg;
    public static Drawable sVideoTipsBtn;
    public static Drawable sVideoVoteIcon;
    public static Drawable sVideoVotedIcon;
    public static Drawable sVideoAnimationPic0;
    public static Drawable sVideoAnimationPic1;
    public static Drawable sVideoAnimationPic2;
    public static Drawable sVideoAnimationPic3;
    public static Drawable sVideoAnimationPic4;
    public static Drawable sVideoAnimationPic5;
    public static Drawable sVideoAnimationPic6;
    public static Drawable sVideoAnimationPic7;
    public static Drawable sVideoAnimationPic8;
    public static Drawable sVideoAnimationText0;
    public static Drawable sVideoAnimationText1;
    public static Drawable sVideoAnimationText2;
    public static Drawable sVideoAnimationText3;
    public static Drawable sVideoAnimationText4;
    public static Drawable sVideoAnimationText5;
    public static Drawable sVideoAnimationNum0;
    public static Drawable sVideoAnimationNum1;
    public static Drawable sVideoAnimationNum2;
    public static Drawable sVideoAnimationNum3;
    public static Drawable sVideoAnimationNum4;
    public static Drawable sVideoAnimationNum5;
    public static Drawable sVideoAnimationNum6;
    public static Drawable sVideoAnimationNum7;
    public static Drawable sVideoAnimationNum8;
    public static Drawable sVideoAnimationNum9;

    public static void initResource(Context context) {
        if (sVideoBtnBack != null) {
            return;
        }
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        sVideoBtnBack = load(res, pkg, "slugsdk_video_btn_back");
        sVideoBtnPause = load(res, pkg, "slugsdk_video_btn_pause");
        sVideoBtnShare = load(res, pkg, "slugsdk_video_btn_share");
        sVideoBtnYingdi = load(res, pkg, "slugsdk_video_btn_yingdi");
        sVideoLoading = load(res, pkg, "slugsdk_video_loading");
        sVideoShareWechat = load(res, pkg, "slugsdk_video_share_wechat");
        sVideoShareFriends = load(res, pkg, "slugsdk_video_share_friends");
        sVideoShareQQ = load(res, pkg, "slugsdk_video_share_qq");
        sVideoShareQzone = load(res, pkg, "slugsdk_video_share_qzone");
        sVideoTipsBg = load(res, pkg, "slugsdk_video_tips_bg");
        sVideoTipsBtn = load(res, pkg, "slugsdk_video_tips_btn");
        sVideoVoteIcon = load(res, pkg, "slugsdk_video_vote_icon");
        sVideoVotedIcon = load(res, pkg, "slugsdk_video_voted_icon");
        sVideoAnimationPic0 = load(res, pkg, "slugsdk_video_animation_pic0");
        sVideoAnimationPic1 = load(res, pkg, "slugsdk_video_animation_pic1");
        sVideoAnimationPic2 = load(res, pkg, "slugsdk_video_animation_pic2");
        sVideoAnimationPic3 = load(res, pkg, "slugsdk_video_animation_pic3");
        sVideoAnimationPic4 = load(res, pkg, "slugsdk_video_animation_pic4");
        sVideoAnimationPic5 = load(res, pkg, "slugsdk_video_animation_pic5");
        sVideoAnimationPic6 = load(res, pkg, "slugsdk_video_animation_pic6");
        sVideoAnimationPic7 = load(res, pkg, "slugsdk_video_animation_pic7");
        sVideoAnimationPic8 = load(res, pkg, "slugsdk_video_animation_pic8");
        sVideoAnimationText0 = load(res, pkg, "slugsdk_video_animation_text0");
        sVideoAnimationText1 = load(res, pkg, "slugsdk_video_animation_text1");
        sVideoAnimationText2 = load(res, pkg, "slugsdk_video_animation_text2");
        sVideoAnimationText3 = load(res, pkg, "slugsdk_video_animation_text3");
        sVideoAnimationText4 = load(res, pkg, "slugsdk_video_animation_text4");
        sVideoAnimationText5 = load(res, pkg, "slugsdk_video_animation_text5");
        sVideoAnimationNum0 = load(res, pkg, "slugsdk_video_animation_num0");
        sVideoAnimationNum1 = load(res, pkg, "slugsdk_video_animation_num1");
        sVideoAnimationNum2 = load(res, pkg, "slugsdk_video_animation_num2");
        sVideoAnimationNum3 = load(res, pkg, "slugsdk_video_animation_num3");
        sVideoAnimationNum4 = load(res, pkg, "slugsdk_video_animation_num4");
        sVideoAnimationNum5 = load(res, pkg, "slugsdk_video_animation_num5");
        sVideoAnimationNum6 = load(res, pkg, "slugsdk_video_animation_num6");
        sVideoAnimationNum7 = load(res, pkg, "slugsdk_video_animation_num7");
        sVideoAnimationNum8 = load(res, pkg, "slugsdk_video_animation_num8");
        sVideoAnimationNum9 = load(res, pkg, "slugsdk_video_animation_num9");
    }

    private static Drawable load(Resources res, String pkg, String name) {
        int id = res.getIdentifier(name, "drawable", pkg);
        return id == 0 ? null : res.getDrawable(id, null);
    }
}
