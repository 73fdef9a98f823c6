/*
 * Checked exception with an optional detail message; its printStackTrace override only calls the
 * inherited one and adds no state.
 */
package com.tencent.igame.priority.sdk.common.exception;

/**抛出多处异常*/
public class MoreErrorException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MoreErrorException()
    {
    }
    
    public MoreErrorException(String message)
    {
        super(message);
    }
    
    @Override
    public void printStackTrace()
    {
    	super.printStackTrace();
    }
}
