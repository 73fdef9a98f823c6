/*
 * Payload of the template list response: a list of Effect, a list of MetaDemoVideo, two URL
 * strings and a nested SdkH5Urls. All of them are packed into a Parcel in one order and read back
 * in that same order.
 */
package com.tencent.weishi.gamesdk.core.net.response.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TemplateListData implements Parcelable {

    public List<Effect> effects;
    public String ending_url;
    public String watermark_url;
    public SdkH5Urls h5_urls;
    //增加示例视频
    public List<MetaDemoVideo> demo_video_list;

    /**
     * The read order differs from the declaration order, with demo_video_list before h5_urls.
     * writeToParcel follows the same sequence, and the two must be kept in step.
     */
    protected TemplateListData(Parcel in) {
        effects = in.createTypedArrayList(Effect.CREATOR);
        ending_url = in.readString();
        watermark_url = in.readString();
        demo_video_list = in.createTypedArrayList(MetaDemoVideo.CREATOR);
        // The SdkH5Urls class loader is needed because readParcelable reads a class name and must
        // resolve it; a null written by writeParcelable comes back as null.
        h5_urls = in.readParcelable(SdkH5Urls.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(effects);
        dest.writeString(ending_url);
        dest.writeString(watermark_url);
        dest.writeTypedList(demo_video_list);
        dest.writeParcelable(h5_urls, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateListData> CREATOR = new Creator<TemplateListData>() {
        @Override
        public TemplateListData createFromParcel(Parcel in) {
            return new TemplateListData(in);
        }

        @Override
        public TemplateListData[] newArray(int size) {
            return new TemplateListData[size];
        }
    };

    @Override
    public String toString() {
        return " TemplateListData " +
                " ending_url =  " + ending_url +
                " watermark_url =  " + watermark_url +
                " h5_urls = " + h5_urls +
                " effects = " + (effects == null ? "" : effects.toString());
    }
}
