/*
 * One template effect entry in the template list, holding an id, a name, asset URL strings and an
 * int is_vip value. It is parcelable so it can travel inside TemplateListData's typed list.
 */
package com.tencent.weishi.gamesdk.core.net.response.template;

import android.os.Parcel;
import android.os.Parcelable;

public class Effect implements Parcelable {

    /**
     * These defaults apply only to the no-argument constructor; the Parcel constructor overwrites
     * each one with whatever was written, including null.
     */
    public String id = "";

    public String name = "模板";

    public String thumb_url = "";

    public String big_thumb_url = "";

    public String package_url = "";

    public String bgm_url = "";

    public int is_vip;


    /**
     * Field order here must mirror writeToParcel: six strings, then is_vip. A mismatch assigns
     * every later field the wrong value.
     */
    protected Effect(Parcel in) {
        id = in.readString();
        name = in.readString();
        thumb_url = in.readString();
        big_thumb_url = in.readString();
        package_url = in.readString();
        bgm_url = in.readString();
        is_vip = in.readInt();
    }

    public Effect() {
    }

    public String getPackageUrl() {
        return package_url;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(thumb_url);
        dest.writeString(big_thumb_url);
        dest.writeString(package_url);
        dest.writeString(bgm_url);
        dest.writeInt(is_vip);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };

    /**
     * is_vip is left out of this text, so two entries that differ only in that value print the
     * same.
     */
    @Override
    public String toString() {
        return " Effect" +
                " id = " + id +
                " name  " + name +
                " thumb_url = " + thumb_url +
                " big_thumb_url = " + big_thumb_url +
                " package_url = " + package_url +
                " bgm_url = " + bgm_url;
    }
}
