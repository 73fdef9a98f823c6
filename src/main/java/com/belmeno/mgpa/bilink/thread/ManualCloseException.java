/*
 * Unchecked exception whose message is always "manual close" and which carries no cause.
 */
package com.belmeno.mgpa.bilink.thread;

public class ManualCloseException extends RuntimeException {

    public ManualCloseException() {
        super("manual close");
    }
}
