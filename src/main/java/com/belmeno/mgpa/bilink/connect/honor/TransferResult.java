/*
 * Parcelable result of a transfer: the succeeded and failed entries and an error code.
 * writeToParcel and the Parcel constructor must keep the same order (successList, failList,
 * errorCode), or values read back land in the wrong fields.
 */
package com.belmeno.mgpa.bilink.connect.honor;

import android.os.Parcel;
import android.os.Parcelable;

public class TransferResult implements Parcelable {
    public String[] successList;
    public String[] failList;
    public int errorCode;

    /**
     * Leaves both arrays null and errorCode 0; a null array is written and read back as null.
     */
    public TransferResult() {
    }

    public TransferResult(String[] successList) {
        this.successList = successList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(successList);
        dest.writeStringArray(failList);
        dest.writeInt(errorCode);
    }


    protected TransferResult(Parcel in) {
        successList = in.createStringArray();
        failList = in.createStringArray();
        errorCode = in.readInt();
    }

    public static final Creator<TransferResult> CREATOR = new Creator<TransferResult>() {
        @Override
        public TransferResult createFromParcel(Parcel in) {
            return new TransferResult(in);
        }

        @Override
        public TransferResult[] newArray(int size) {
            return new TransferResult[size];
        }
    };
}
