/*
 * A demo video entry holding a cover URL and a packaage_url string. It is parcelable so
 * TemplateListData can carry a typed list of these entries.
 */
package com.tencent.weishi.gamesdk.core.net.response.template;

import android.os.Parcel;
import android.os.Parcelable;

public class MetaDemoVideo implements Parcelable {
    public String cover_url;

    public String packaage_url;


    /**
     * Reads cover_url and then packaage_url, matching writeToParcel; either one comes back null if
     * null was written.
     */
    protected MetaDemoVideo(Parcel in) {
        cover_url = in.readString();
        packaage_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover_url);
        dest.writeString(packaage_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MetaDemoVideo> CREATOR = new Creator<MetaDemoVideo>() {
        @Override
        public MetaDemoVideo createFromParcel(Parcel in) {
            return new MetaDemoVideo(in);
        }

        @Override
        public MetaDemoVideo[] newArray(int size) {
            return new MetaDemoVideo[size];
        }
    };
}
