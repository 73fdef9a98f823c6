/*
 * Checked exception with an optional detail message; its printStackTrace override only calls the
 * inherited one and adds no state.
 */
package com.tencent.igame.priority.sdk.common.exception;

/**网络异常*/
public class NetErrorException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NetErrorException()
    {
    }
    
    public NetErrorException(String message)
    {
        super(message);
    }
    
    @Override
    public void printStackTrace()
    {
    	super.printStackTrace();
    }
}
