/* Stand-in for TAV's encoder settings (the maker's video-editing library is not rebuilt). */
package com.tencent.tav.decoder;

public class EncoderWriter {
    public static class OutputConfig {
        public int VIDEO_TARGET_WIDTH = 1280;
        public int VIDEO_TARGET_HEIGHT = 720;
        public int VIDEO_FRAME_RATE = 30;
        public int VIDEO_BIT_RATE = 8000000;
        public int VIDEO_IFRAME_INTERVAL = 1;
        public boolean VIDEO_QUALITY;
    }
}
