/*
 * Maps an effect type code from EffectParams to a new parser object for that effect, and hands
 * every created parser the same interceptor. Callers reach one shared factory through
 * getInstance(), may register an interceptor with setEffectInterceptor(), and then call
 * getEffectParser() once per effect. Each call builds a fresh parser and does not cache it. Type
 * codes with no matching case give null plus an error log, so callers must check for null before
 * using the result.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.util.Log;

import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

public class EffectParserFactory {

    private static final String TAG = "EffectParserFactory";

    /**
     * No case in getEffectParser handles this code, so an effect of this type gets null back and
     * an error log.
     */
    public static final int EFFECT_TYPE_HEADER = 0;

    /**
     * Bgm效果
     */
    public static final int EFFECT_TYPE_BGM = 1;
    /**
     * 音频效果
     */
    public static final int EFFECT_TYPE_AUDIO = 2;
    /**
     * 半透明效果
     */
    public static final int EFFECT_TYPE_TRANSLUCENT = 5;

    /**
     * 叠加类MOV效果
     */
    public static final int EFFECT_TYPE_OVERLAY = 4;

    /**
     * Like EFFECT_TYPE_HEADER, this code has no case in getEffectParser and yields null.
     */
    public static final int EFFECT_TYPE_TRAIL = -1;
    /**
     * 线上MOV分段效果
     */
    public static final int EFFECT_TYPE_OUTSIDE_MOV = 6;
    /**
     * 线下MOV分段效果
     */
    public static final int EFFECT_TYPE_INSIDE_MOV = 7;
    /**
     * 冰冻分段效果
     */
    public static final int EFFECT_TYPE_FREEZE = 10;
    /**
     * 变焦效果
     */
    public static final int EFFECT_TYPE_ZOOM = 13;
    /**
     * 爆炸分段效果
     */
    public static final int EFFECT_TYPE_BLOW_UP = 14;
    /**
     * 回放分段效果
     */
    public static final int EFFECT_TYPE_REPLAY = 15;

    /**
     * 速度分段效果
     */
    public static final int EFFECT_TYPE_SPEED = 16;
    /**
     * 重剪PAG大贴纸
     */
    public static final int EFFECT_TYPE_BIG_STICKER = 0x64;
    /**
     * 重剪PAG小贴纸
     */
    public static final int EFFECT_TYPE_SMALL_STICKER = 0x66;

    /**
     * Shared by every parser built after it is set. Parsers created before a call to
     * setEffectInterceptor are not updated by that call.
     */
    private IEffectInterceptor mEffectInterceptor;

    /**
     * The holder class below is only initialised on the first call here, so the single factory is
     * created lazily. JVM class initialisation keeps it to one instance even across threads.
     */
    public static EffectParserFactory getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static final EffectParserFactory INSTANCE = new EffectParserFactory();
    }

    /**
     * Reads effectParams.effectType, so effectParams must not be null. For example, effectType
     * 0x64 (100) creates a PagBigStickerEffectParser, while 3 matches no case and returns null.
     */
    public BaseEffectParser getEffectParser(EffectParams effectParams) {
        BaseEffectParser effectParser = null;
        switch (effectParams.effectType) {
            case EFFECT_TYPE_BGM:
                effectParser = new BGMEffectParser(effectParams);
                break;
            case EFFECT_TYPE_AUDIO:
                effectParser = new AudioEffectParser(effectParams);
                break;
            case EFFECT_TYPE_OVERLAY:
                effectParser = new OverlayEffectParser(effectParams);
                break;
            case EFFECT_TYPE_TRANSLUCENT:
                effectParser = new BlackEffectParser(effectParams);
                break;
            case EFFECT_TYPE_OUTSIDE_MOV:
                effectParser = new MovEffectInsertionParser(effectParams);
                break;
            case EFFECT_TYPE_INSIDE_MOV:
                effectParser = new MovEffectParser(effectParams);
                break;
            case EFFECT_TYPE_FREEZE:
                effectParser = new FreezeEffectParser(effectParams);
                break;
            case EFFECT_TYPE_ZOOM:
                effectParser = new ZoomEffectParser(effectParams);
                break;
            case EFFECT_TYPE_BLOW_UP:
                effectParser = new BlowUpEffectParser(effectParams);
                break;
            case EFFECT_TYPE_REPLAY:
                effectParser = new ReplayEffectParser(effectParams);
                break;
            case EFFECT_TYPE_SPEED:
                effectParser = new SpeedEffectParser(effectParams);
                break;
            case EFFECT_TYPE_BIG_STICKER:
                effectParser = new PagBigStickerEffectParser(effectParams);
                break;
            case EFFECT_TYPE_SMALL_STICKER:
                effectParser = new PagSmallStickerEffectParser(effectParams);
                break;
        }

        if (effectParser == null) {
            Log.e(TAG, "getEffectParser: 未支持的效果类型 effectType = " + effectParams.effectType);
        } else {
            // The interceptor is attached only on success, and it may still be null if
            // setEffectInterceptor was never called.
            effectParser.setEffectInterceptor(mEffectInterceptor);
        }
        return effectParser;
    }

    public void setEffectInterceptor(IEffectInterceptor effectInterceptor) {
        mEffectInterceptor = effectInterceptor;
    }
}
