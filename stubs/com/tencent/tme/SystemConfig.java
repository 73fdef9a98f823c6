/*
 * Stand-in for the maker's TME live SDK's device facts (com.tencent.tme.SystemConfig).
 */
package com.tencent.tme;

import android.os.Build;

public class SystemConfig {
    public static final String MANUFACTURER = Build.MANUFACTURER;
}
