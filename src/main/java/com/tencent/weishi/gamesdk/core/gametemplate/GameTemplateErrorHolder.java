package com.tencent.weishi.gamesdk.core.gametemplate;

/**
 * Hands template-parsing errors to the one installed holder; without a holder they are dropped.
 */
public class GameTemplateErrorHolder {

    public interface IErrorHolder {
        void onError(String msg, Throwable throwable);
    }

    private static volatile IErrorHolder errorHolder;

    public static void setErrorHolder(IErrorHolder holder) {
        errorHolder = holder;
    }

    public static void onError(String msg) {
        onError(msg, null);
    }

    public static void onError(String msg, Throwable throwable) {
        IErrorHolder holder = errorHolder;
        if (holder != null) {
            holder.onError(msg, throwable);
        }
    }
}
