/*
 * Carries one media file between screens as a Parcelable. Display strings sit next to raw numbers
 * (size with sizeV, duration with durationV), so screens can show one and compute with the other.
 * Identity depends on path alone, which keeps equals and hashCode consistent with each other.
 */
package com.pritano.cleaning.phone.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One image, video or audio file found by MediaQuery. Flag 0 is an image, 1 audio, 2 video. Two
 * models are equal when their paths are, so a preselected item matches the reloaded one.
 */
public class MediaModel implements Parcelable {
    /**
     * Android finds a Parcelable's factory through a public static field named CREATOR. This one
     * rebuilds models through the Parcel constructor.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {

        @Override // android.os.Parcelable.Creator
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override // android.os.Parcelable.Creator
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
    private String path;
    private String name;
    private String size;
    private long sizeV;
    private String duration;
    private long durationV;
    private String mimeType;
    private int width;
    private int height;
    private int flag;

    public MediaModel() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Adding or moving a field
     * in one place but not the other shifts every later value.
     */
    protected MediaModel(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.size = in.readString();
        this.sizeV = in.readLong();
        this.duration = in.readString();
        this.durationV = in.readLong();
        this.mimeType = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.flag = in.readInt();
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The formatted size, e.g. "1.50MB".
     */
    public String getSize() {
        return this.size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The size in bytes.
     */
    public long getSizeV() {
        return this.sizeV;
    }

    public void setSizeV(long sizeV) {
        this.sizeV = sizeV;
    }

    /**
     * The formatted duration, e.g. "01:05".
     */
    public String getDuration() {
        return this.duration;
    }

    /**
     * The raw and formatted durations are set in one call, so code setting one cannot skip the
     * other.
     */
    public void setDuration(long durationV, String duration) {
        this.durationV = durationV;
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaModel)) {
            return false;
        }
        // Name, size and every other field are ignored. Two models with null paths count as equal,
        // because Objects.equals(null, null) is true.
        return Objects.equals(this.path, ((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        // The hash uses the same path as equals, so a reloaded model finds its match in a HashSet
        // or HashMap.
        return Objects.hashCode(this.path);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeString(this.size);
        dest.writeLong(this.sizeV);
        dest.writeString(this.duration);
        dest.writeLong(this.durationV);
        dest.writeString(this.mimeType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.flag);
    }
}
