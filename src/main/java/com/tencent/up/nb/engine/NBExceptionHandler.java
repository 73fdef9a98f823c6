/*
 * Receives JS, native and background-tracing reports from the Hippy engine, logs each through TLog
 * with its full detail, and forwards a type label and short text to an optional listener. The
 * label strings end in a space and match the log tags. A null listener is allowed; reports are
 * then only logged.
 */
package com.tencent.up.nb.engine;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.up.nb.common.TLog;

public class NBExceptionHandler implements HippyExceptionHandlerAdapter {
    public interface NBExceptionListener{
        void exception( String type, String info );
    }

    private NBExceptionListener mListener;

    public NBExceptionHandler( NBExceptionListener eListener ) {
        mListener = eListener;
    }

    @Override
    public void handleJsException(HippyJsException exception) {
        // The JS stack goes only to the log; the listener receives just the message.
        TLog.e( "handleJsException ", exception.getMessage() + exception.getStack() );
        if ( mListener != null ) {
            mListener.exception( "handleJsException ", exception.getMessage() );
        }
    }

    @Override
    public void handleNativeException(Exception exception, boolean haveCaught) {
        // haveCaught is appended to the log text only and is not passed to the listener.
        TLog.e( "handleNativeException ", exception.getMessage() + haveCaught );
        if ( mListener != null ) {
            mListener.exception( "handleNativeException ", exception.getMessage() );
        }
    }

    @Override
    public void handleBackgroundTracing( String details ) {
        TLog.e( "handleBackgroundTracing ", details );
        if ( mListener != null ) {
            mListener.exception( "handleBackgroundTracing ", details );
        }
    }
}
