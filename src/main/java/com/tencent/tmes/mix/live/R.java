package com.tencent.tmes.mix.live;

public final class R {

    public static final class dimen {
        public static final int tmes_mix_video_h = com.tencent.tga.livesdk.R.dimen.tmes_mix_video_h;
        public static final int tmes_mix_video_w = com.tencent.tga.livesdk.R.dimen.tmes_mix_video_w;
    }
}
