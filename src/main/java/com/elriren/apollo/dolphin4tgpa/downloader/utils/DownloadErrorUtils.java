/*
 * Turns exceptions from a download into negative integer error codes and stack-trace text.
 * exp2ErrorCode first trusts a code carried by DownloadException, then maps known exception types,
 * then searches the upper-cased message for errno names and phrases, and returns -1 when nothing
 * matches. extraErrorMessage renders a full stack trace into one shared static buffer.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.utils;

import android.text.TextUtils;

import com.elriren.apollo.dolphin4tgpa.downloader.core.DownloadException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;

import javax.net.ssl.SSLException;

public class DownloadErrorUtils {

    private static final String ENOSPC = "ENOSPC";
    private static final String ENOSPC_2 = "NO SPACE LEFT";

    private static final String OFFSET = "OFFSET";

    private static final String EROFS = "EROFS";
    private static final String ENOENT = "ENOENT";
    private static final String EBUSY = "EBUSY";

    private static final String EACCES = "EACCES";
    private static final String EACCES_2 = "PERMISSION DENIED";

    private static final String CONN_RST = "CONNECTION RESET";
    private static final String CONN_RST_2 = "ECONNRESET";

    private static final String NO_STATUS_RET = "UNEXPECTED STATUS LINE";

    private static final String ETIMEDOUT = "ETIMEDOUT";

    private static final String UN_EXPEC_END = "UNEXPECTED END OF STREAM";

    /**
     * One buffer is shared by all callers; extraErrorMessage is synchronized so that two traces
     * never mix in it.
     */
    private static ByteArrayOutputStream sErrOutStream = new ByteArrayOutputStream(8192);

    public static int exp2ErrorCode(Exception exp) {

        String msg = exp.getMessage();
        // A DownloadException already carries its code, so no type or message matching is done for
        // it.
        if (exp instanceof DownloadException) {
            DownloadException downloadEx = (DownloadException) exp;
            return downloadEx.getErrorCode();
        }

        // The first matching type wins, so the order of these checks decides the code for an
        // exception that is an instance of more than one listed type.
        if (exp instanceof FileNotFoundException) {
            return -110000;
        } else if (exp instanceof UnknownHostException) {
            return -100300;
        } else if (exp instanceof SocketTimeoutException) {
            return -100100;
        } else if (exp instanceof SSLException) {
            return -120000;
        } else if (exp instanceof ConnectException) {
           return -100400;
        } else if (exp instanceof MalformedURLException) {
            return -100200;
        } else if (exp instanceof ClosedChannelException) {
            return -300002;
        } else if (exp instanceof ProtocolException) {
            return -400002;
        }

        // The message is upper-cased because all the constants are upper case; "write failed:
        // ENOSPC (No space left on device)" contains ENOSPC and yields -300010.
        if (!TextUtils.isEmpty(msg)) {
            msg = msg.toUpperCase();
            Integer errorCode = msg2ErrCode(msg);
            if (errorCode != null) {
                return errorCode.intValue();
            }
        }

        return -1;
    }

    private static Integer msg2ErrCode(String msg) {
        // First match wins, so a message that mentions both OFFSET and ENOSPC is reported as
        // -100001.
        if (msg.contains(OFFSET)) {
            return -100001;
        } else if (msg.contains(ENOSPC) || msg.contains(ENOSPC_2)) {
            return -300010;
        } else if (msg.contains(EROFS)) {
            return -300012;
        } else if (msg.contains(ENOENT)) {
            return -300011;
        } else if (msg.contains(EBUSY)) {
            return -300013;
        } else if (msg.contains(EACCES) || msg.contains(EACCES_2)) {
            return -300014;
        } else if (msg.contains(CONN_RST) || msg.contains(CONN_RST_2)) {
            return -100500;
        } else if(msg.contains(ETIMEDOUT)) {
            return -100100;
        } else if(msg.contains(NO_STATUS_RET)) {
            return -100002;
        } else if(msg.contains(UN_EXPEC_END)) {
            return -400003;
        }

        // Null rather than a code lets exp2ErrorCode fall through to its -1 default.
        return null;
    }

    public static synchronized String extraErrorMessage(Exception exp) {
        // Reset drops the previous trace so that only this exception's text is returned.
        sErrOutStream.reset();
        PrintStream stream = new PrintStream(sErrOutStream);
        exp.printStackTrace(stream);
        stream.flush();
        // Closing the PrintStream also closes the ByteArrayOutputStream, but closing a
        // ByteArrayOutputStream has no effect, so the buffer stays usable.
        stream.close();
        return sErrOutStream.toString();
    }

}
