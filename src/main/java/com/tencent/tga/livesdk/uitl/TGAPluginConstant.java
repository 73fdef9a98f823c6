package com.tencent.tga.livesdk.uitl;

public class TGAPluginConstant {

    /** Start of every log tag of the TGA plugin SDK. */
    public static final String TGA_LOG_PREFIX = "TGA_";
}
