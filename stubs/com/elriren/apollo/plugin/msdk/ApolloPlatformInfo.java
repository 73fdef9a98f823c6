/*
 * Stand-in for the Apollo SDK's MSDK plug-in platform description
 * (com.elriren.apollo.plugin.msdk.ApolloPlatformInfo); the tree passes it on and reads nothing of it.
 */
package com.elriren.apollo.plugin.msdk;

public class ApolloPlatformInfo {
}
