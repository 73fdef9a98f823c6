/*
 * Keeps one process-wide record of the current user's session values and last location, created
 * lazily by getInstance. setUserInfo replaces all five session values in a single call, and
 * updateLocation keeps the last pair that is not (0, 0). Fields stay null or 0 until these are
 * called.
 */
package com.tencent.igame.priority.sdk.common.user;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

public class UserInfo {
    private double latitude;
    private double longitude;
    private String token;
    private String openId;
    private int sourceType;
    private String appName;
    private String packageName;
    /**
     * Volatile so that threads passing the unsynchronized first null check in getInstance see a
     * fully constructed object.
     */
    private static volatile UserInfo instance = null;

    private UserInfo() {

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both passed the first check from each creating one.
     */
    public static UserInfo getInstance() {
        if (instance == null) {
            synchronized (UserInfo.class) {
                if (instance == null) {
                    instance = new UserInfo();
                }
            }
        }
        return instance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getToken() {
        return token;
    }

    public String getOpenId() {
        return openId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void updateLocation(double lat, double lng) {
        // Only the exact pair (0, 0) is refused; for example, (0, 45.5) is stored. NaN passes the
        // check, because NaN != 0 is true.
        if (lat != 0 || lng != 0) {
            latitude = lat;
            longitude = lng;
        } else {
            PrivilegeLog.logInfo("Update User Location Error: lat is " + lat + ", lng is" + lng);
        }
    }

    public void setUserInfo(String token, String openId, int sourceType, String appName, String packageName) {
        this.token = token;
        this.openId = openId;
        this.sourceType = sourceType;
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
