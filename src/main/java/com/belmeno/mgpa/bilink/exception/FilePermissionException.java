/*
 * Checked exception with a fixed message for denied permission to read a file.
 */
package com.belmeno.mgpa.bilink.exception;

public class FilePermissionException extends Exception{
    public FilePermissionException(){
        super("read file permission denied");
    }
}
