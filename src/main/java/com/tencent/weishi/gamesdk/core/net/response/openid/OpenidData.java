/*
 * Carries the openid request's result (two strings and an int mask) across Android Parcel
 * boundaries, writing the fields in one fixed order and reading them back in that same order.
 */
package com.tencent.weishi.gamesdk.core.net.response.openid;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenidData implements Parcelable {

    public String personid;

    public String weishiOpenid;

    public int offlineShareMask;

    /**
     * Reads must follow writeToParcel's order exactly: string, string, int. Reordering either side
     * shifts every later field onto the wrong value.
     */
    protected OpenidData(Parcel in) {
        personid = in.readString();
        weishiOpenid = in.readString();
        offlineShareMask = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(personid);
        dest.writeString(weishiOpenid);
        dest.writeInt(offlineShareMask);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR lets Parcel rebuild instances through the protected constructor.
     */
    public static final Creator<OpenidData> CREATOR = new Creator<OpenidData>() {
        @Override
        public OpenidData createFromParcel(Parcel in) {
            return new OpenidData(in);
        }

        @Override
        public OpenidData[] newArray(int size) {
            return new OpenidData[size];
        }
    };

    @Override
    public String toString() {
        return " OpenidData " +
                " personid = " + personid +
                " weishiOpenid = " + weishiOpenid +
                " offlineShareMask = " + offlineShareMask;
    }
}
