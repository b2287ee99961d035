package com.dazzle.system.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item exchanged with the dazzle system service: a key naming what it is and its value, both
 * written as strings in that order.
 */
public class DataInfo implements Parcelable {
    public final String key;
    public final String value;

    public DataInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static final Parcelable.Creator<DataInfo> CREATOR = new Parcelable.Creator<DataInfo>() {
        public DataInfo createFromParcel(Parcel in) {
            return new DataInfo(in.readString(), in.readString());
        }

        public DataInfo[] newArray(int size) {
            return new DataInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
