/*
 * Stand-in for the maker's MSDK (com.tencent.msdk.api.eQQScene): where a QQ share goes.
 */
package com.tencent.msdk.api;

public enum eQQScene {
    QQScene_None, QQScene_QZone, QQScene_Session
}
