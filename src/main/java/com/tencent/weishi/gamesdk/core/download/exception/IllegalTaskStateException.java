package com.tencent.weishi.gamesdk.core.download.exception;

/** A task was asked to do what its state does not allow. */
public class IllegalTaskStateException extends RuntimeException {
    public IllegalTaskStateException(String message) {
        super(message);
    }
}
