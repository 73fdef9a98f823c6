/*
 * Checked exception thrown by AbstractUdpClient.receive; it shares its simple name with
 * java.net.SocketException, so UDP code names the JDK one in full.
 */
package com.tencent.igame.priority.sdk.common.exception;

/**Socket异常*/
public class SocketException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SocketException()
    {
    }
    
    public SocketException(String message)
    {
        super(message);
    }
    
    @Override
    public void printStackTrace()
    {
    	super.printStackTrace();
    }
}
