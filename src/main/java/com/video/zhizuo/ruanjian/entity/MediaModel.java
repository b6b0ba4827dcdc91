/*
 * Immutable value for one media file, passed between screens as a Parcelable. The parcel
 * constructor reads the fields in the same order writeToParcel writes them: path, name, duration,
 * size, MIME type.
 */
package com.video.zhizuo.ruanjian.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local image, video or audio file.
 */
public class MediaModel implements Parcelable {
    private final String path;
    private final String name;
    private final long duration;
    private final long size;
    private final String mimeType;

    public MediaModel(String path, String name, long duration, long size, String mimeType) {
        this.path = path;
        this.name = name;
        this.duration = duration;
        this.size = size;
        this.mimeType = mimeType;
    }

    /**
     * The read order must match writeToParcel exactly; a long read where a String was written
     * would corrupt every later field.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        duration = in.readLong();
        size = in.readLong();
        mimeType = in.readString();
    }

    /**
     * CREATOR is what Android looks up to rebuild MediaModel objects and arrays from a parcel.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor when adding fields.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeString(mimeType);
    }
}
