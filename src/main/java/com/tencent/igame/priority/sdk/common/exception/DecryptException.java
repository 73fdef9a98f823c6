/*
 * Checked exception with an optional detail message; its printStackTrace override only calls the
 * inherited one and adds no state.
 */
package com.tencent.igame.priority.sdk.common.exception;

/**数据解密异常*/
public class DecryptException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DecryptException()
    {
    }
    
    public DecryptException(String message)
    {
        super(message);
    }
    
    @Override
    public void printStackTrace()
    {
    	super.printStackTrace();
    }
}
