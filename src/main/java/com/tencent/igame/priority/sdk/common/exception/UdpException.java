/*
 * Checked exception that the broadcast and multicast clients throw, without a message, when socket
 * setup fails.
 */
package com.tencent.igame.priority.sdk.common.exception;

/**Udp异常*/
public class UdpException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UdpException()
    {
    }
    
    public UdpException(String message)
    {
        super(message);
    }
    
    @Override
    public void printStackTrace()
    {
    	super.printStackTrace();
    }
}
