/*
 * Stand-in for the host SDK's native bridge (com.belmeno.mgpa.MGPANative), whose getKey gives the
 * 32-character link key that BiLink signs its peers with. The native library is not part of this
 * tree: the key comes from a setting of this machine, the system property "mgpa.link.key" (null
 * when unset, and then no peer passes the sign check).
 */
package com.belmeno.mgpa;

public class MGPANative {

    public static String getKey() {
        return System.getProperty("mgpa.link.key");
    }
}
