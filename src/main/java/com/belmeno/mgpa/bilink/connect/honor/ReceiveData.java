/*
 * Carries a preview byte array together with a transfer id through a Parcel; both are set once in
 * a constructor and exposed only through getters.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import android.os.Parcel;
import android.os.Parcelable;

public class ReceiveData implements Parcelable {
    private byte[] previewData;//预览数据
    private int transId;

    public ReceiveData(byte[] previewData, int transId) {
        this.previewData = previewData;
        this.transId = transId;
    }

    public byte[] getPreviewData() {
        return previewData;
    }

    public int getTransId() {
        return transId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array goes first and the int second, and the Parcel constructor reads them in that
        // order, so both must change together. A null array is written with length -1, and
        // createByteArray turns it back into null.
        dest.writeByteArray(previewData);
        dest.writeInt(transId);
    }

    protected ReceiveData(Parcel in) {
        previewData = in.createByteArray();
        transId = in.readInt();
    }

    public static final Creator<ReceiveData> CREATOR = new Creator<ReceiveData>() {
        @Override
        public ReceiveData createFromParcel(Parcel in) {
            return new ReceiveData(in);
        }

        @Override
        public ReceiveData[] newArray(int size) {
            return new ReceiveData[size];
        }
    };
}
