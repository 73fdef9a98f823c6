/*
 * Checked exception with a fixed message for a failed CRC calculation.
 */
package com.belmeno.mgpa.bilink.exception;

public class CrcCalcException extends Exception{
    public CrcCalcException(){
        super("calculate crc error");
    }
}
