/*
 * Parcelable payload that CampOpenAPI.sendMessage puts into an Intent extra for Camp: message
 * type, target scene, title, description, thumbnail URL or raw bytes, link and an extra string.
 * The Parcel constructor and writeToParcel must handle the eight fields in the same order, and
 * CREATOR lets the receiving side rebuild the object from the Parcel.
 */
package com.tencent.gamehelper.open;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 包含消息内容和交互信息
 */
public class CampMessage implements Parcelable {


    /**
     * 要发送消息的类型
     */
    public int type;
    /**
     * 要发送的场景
     */
    public int scene;
    /**
     * 标题
     */
    public String title;
    /**
     * 描述
     */
    public String description;
    /**
     * 媒体资源网络地址，例如：http://localhost:5423/a/v2.png
     */
    public String thumb;
    /**
     * 媒体资源数据，主要用于本地图片
     */
    public byte[] thumbData;
    /**
     * 要打开的链接地址
     */
    public String uri;
    /**
     * 额外的信息，例如：{"iconWidth":96,"iconHeight":96,"appTitle":"王者荣耀"}
     */
    public String extra;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later field and corrupts the message.
     */
    protected CampMessage(Parcel in) {
        type = in.readInt();
        scene = in.readInt();
        title = in.readString();
        description = in.readString();
        thumb = in.readString();
        // A null array written by writeByteArray comes back as null here, so thumbData may stay
        // null after unparcelling.
        thumbData = in.createByteArray();
        uri = in.readString();
        extra = in.readString();
    }

    /**
     * Public no-arg constructor for callers that fill the public fields directly before sending.
     */
    public CampMessage() {

    }

    public static final Creator<CampMessage> CREATOR = new Creator<CampMessage>() {
        @Override
        public CampMessage createFromParcel(Parcel in) {
            return new CampMessage(in);
        }

        @Override
        public CampMessage[] newArray(int size) {
            return new CampMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the content bitmask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(scene);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(thumb);
        dest.writeByteArray(thumbData);
        dest.writeString(uri);
        dest.writeString(extra);
    }

    boolean check() {
        return true;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every thumbData byte, so this string grows with the size of a
        // local image.
        return "CampMessage{" +
                "type=" + type +
                ", scene=" + scene +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", thumb='" + thumb + '\'' +
                ", thumbData=" + Arrays.toString(thumbData) +
                ", uri='" + uri + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }

}
