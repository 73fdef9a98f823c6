/*
 * Wraps a single string so it can be sent through an Android Parcel; the constructor and
 * writeToParcel each handle exactly that one string.
 */
package com.tencent.weishi.gamesdk.core.net.response.syncvideo;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncVideoData implements Parcelable {

    public String data;

    /**
     * This is the only constructor, so outside this package and its subclasses, instances come
     * only from CREATOR.
     */
    protected SyncVideoData(Parcel in) {
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SyncVideoData> CREATOR = new Creator<SyncVideoData>() {
        @Override
        public SyncVideoData createFromParcel(Parcel in) {
            return new SyncVideoData(in);
        }

        @Override
        public SyncVideoData[] newArray(int size) {
            return new SyncVideoData[size];
        }
    };
}
