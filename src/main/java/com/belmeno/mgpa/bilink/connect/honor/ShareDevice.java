/*
 * Describes a peer device in a share as a Parcelable: a summary string, four int identifiers,
 * free-form user data, and local and peer IP strings. Two notions of sameness exist. equals and
 * hashCode compare six of the fields, while realDeviceEqual compares only the summary.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class ShareDevice implements Parcelable {
    private String mSummary;
    /**
     * These 0 initializers are overwritten by both constructors.
     */
    private int mBusinessId = 0;
    private int mBusinessType = 0;
    private int mAppId;
    private int mKitVersion;
    public String userData;
    public String localIp;
    public String peerIp;

    public ShareDevice(String summary, int id, int type, int appId, int kitVersion) {
        mSummary = summary;
        mBusinessId = id;
        mBusinessType = type;
        mAppId = appId;
        mKitVersion = kitVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ShareDevice that = (ShareDevice) obj;
        // localIp and peerIp are ignored, so two devices that differ only in addresses are equal;
        // TextUtils.equals treats two null strings as equal.
        return mBusinessId == that.mBusinessId &&
                mBusinessType == that.mBusinessType &&
                mAppId == that.mAppId &&
                mKitVersion == that.mKitVersion &&
                TextUtils.equals(mSummary, that.mSummary) &&
                TextUtils.equals(userData, that.userData);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the six fields equals compares, so equal objects always get equal hashes.
        return Objects.hash(mSummary, mBusinessId, mBusinessType, mAppId, mKitVersion, userData);
    }

    public boolean realDeviceEqual(ShareDevice obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Only mSummary decides here. For example, two devices with the same summary but business
        // ids 1 and 2 match, while equals returns false for them; two null summaries also match.
        return TextUtils.equals(mSummary, obj.mSummary);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight fields are written in a fixed order that the Parcel constructor mirrors, so a new
        // field must go at the same position in both.
        dest.writeString(mSummary);
        dest.writeInt(mBusinessId);
        dest.writeInt(mBusinessType);
        dest.writeInt(mAppId);
        dest.writeInt(mKitVersion);
        dest.writeString(userData);
        dest.writeString(localIp);
        dest.writeString(peerIp);
    }

    protected ShareDevice(Parcel in) {
        mSummary = in.readString();
        mBusinessId = in.readInt();
        mBusinessType = in.readInt();
        mAppId = in.readInt();
        mKitVersion = in.readInt();
        userData = in.readString();
        localIp = in.readString();
        peerIp = in.readString();
    }

    public static final Creator<ShareDevice> CREATOR = new Creator<ShareDevice>() {
        @Override
        public ShareDevice createFromParcel(Parcel in) {
            return new ShareDevice(in);
        }

        @Override
        public ShareDevice[] newArray(int size) {
            return new ShareDevice[size];
        }
    };
}
