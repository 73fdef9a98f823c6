/*
 * Describes one file to send through mutable public fields: the size in bytes, the local source
 * path and the name the receiver sees. An instance can travel in a Parcel.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发送的单个文件信息
 */
public class SendFileInfo implements Parcelable {
    public long size;//字节大小

    /**
     * 本地文件路径
     */
    public String sourceFile;

    /**
     * 发送后，接收者显示的文件名称
     */
    public String destFile;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order size, sourceFile, destFile must match the Parcel constructor below; a null
        // string is written as null and read back as null.
        dest.writeLong(size);
        dest.writeString(sourceFile);
        dest.writeString(destFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves size at 0 and both paths null; because the fields are public, they can be assigned
     * afterwards.
     */
    public SendFileInfo() {
    }

    public SendFileInfo(long size, String sourceFile, String destFile) {
        this.size = size;
        this.sourceFile = sourceFile;
        this.destFile = destFile;
    }

    protected SendFileInfo(Parcel in) {
        size = in.readLong();
        sourceFile = in.readString();
        destFile = in.readString();
    }

    public static final Creator<SendFileInfo> CREATOR = new Creator<SendFileInfo>() {
        @Override
        public SendFileInfo createFromParcel(Parcel in) {
            return new SendFileInfo(in);
        }

        @Override
        public SendFileInfo[] newArray(int size) {
            return new SendFileInfo[size];
        }
    };
}
