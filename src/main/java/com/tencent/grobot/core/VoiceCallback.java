package com.tencent.grobot.core;

/**
 * Results of voice input: errCode 0 with the recognized text, or an error.
 */
public interface VoiceCallback {
    void onResult(int result, String text, Object... args);

    void onSpeechToText(int errCode, String text);
}
