package com.tencent.igame.priority.sdk.common.exception;

/**上下文为空异常*/
public class ContextException extends Exception
{	 
}
