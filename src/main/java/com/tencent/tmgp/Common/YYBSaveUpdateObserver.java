/*
 * Holds, as private static strings, a receiver object name and three handler function names, plus
 * a public static Boolean m_initialized that starts false.
 */
package com.tencent.tmgp.Common;

public class YYBSaveUpdateObserver {
    private static String s_observerGameObjectName                          = "CYYBUpdateObserver";
    private static String s_observerFunctionNameOnCheckNeedUpdateInfo       = "HandleMsgOnYYBCheckNeedUpdateInfo";
    private static String s_observerFunctionNameOnDownloadYYBProgressChanged= "HandleMsgOnDownloadYYBProgressChanged";
    private static String s_observerFunctionNameOnDownloadYYBStateChanged   = "HandleMsgOnDownloadYYBStateChanged";

    /**
     * A boxed Boolean rather than a primitive; nothing shown here changes it from false.
     */
    public static Boolean m_initialized = false;
}
