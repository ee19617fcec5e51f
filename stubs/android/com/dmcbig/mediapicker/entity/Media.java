// Stand-in for dmcbig MediaPicker 1.9 com.dmcbig.mediapicker.entity.Media (a picked image or video).
package com.dmcbig.mediapicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels only path and size; the library's Media also carries name, type and id.
 */
public class Media implements Parcelable {

    public String path;
    public long size;

    public Media(String path, long size) {
        this.path = path;
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(size);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in.readString(), in.readLong());
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
