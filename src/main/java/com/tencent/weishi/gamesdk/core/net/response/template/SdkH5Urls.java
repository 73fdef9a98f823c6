/*
 * Holds three page URL strings from the template list response. It is parcelable so
 * TemplateListData can nest it with writeParcelable.
 */
package com.tencent.weishi.gamesdk.core.net.response.template;

import android.os.Parcel;
import android.os.Parcelable;

public class SdkH5Urls implements Parcelable {
    /**
     * The only constructor reads all three fields from the Parcel, replacing these empty-string
     * defaults after they are set.
     */
    public String download_tips_url = "";

    public String upgrade_tips_url = "";

    public String vip_effect_tips_url = "";

    /**
     * Reading order must match writeToParcel: the download tips URL, then the upgrade tips URL,
     * then vip_effect_tips_url.
     */
    protected SdkH5Urls(Parcel in) {
        download_tips_url = in.readString();
        upgrade_tips_url = in.readString();
        vip_effect_tips_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(download_tips_url);
        dest.writeString(upgrade_tips_url);
        dest.writeString(vip_effect_tips_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SdkH5Urls> CREATOR = new Creator<SdkH5Urls>() {
        @Override
        public SdkH5Urls createFromParcel(Parcel in) {
            return new SdkH5Urls(in);
        }

        @Override
        public SdkH5Urls[] newArray(int size) {
            return new SdkH5Urls[size];
        }
    };
}
