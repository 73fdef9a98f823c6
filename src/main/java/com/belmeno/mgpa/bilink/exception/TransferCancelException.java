/*
 * Checked exception with a fixed message signalling a cancelled transfer.
 */
package com.belmeno.mgpa.bilink.exception;

public class TransferCancelException extends Exception{
    public TransferCancelException(){
        super("Transfer has been cancelled");
    }
}
