/*
 * Bundles the options for a media picking request (media kind, minimum and maximum selection
 * count, request code and any preselected items) and carries them between components as a
 * Parcelable. Callers chain the fluent setters on a new instance. The parcel constructor and
 * writeToParcel must read and write the same five values in the same order.
 */
package com.pritano.cleaning.phone.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaParameter implements Parcelable {
    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {

        @Override // android.os.Parcelable.Creator
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override // android.os.Parcelable.Creator
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };
    /**
     * Default request code; both constructors start requestCode at this value.
     */
    public static final int DEFAULT_REQUEST_CODE = 1001;
    public static final String PICKER_MEDIA = "PickerMediaOptions";
    public static final String PICKER_MEDIA_DATA = "PickerMedia";
    public static final int RESULT_OK = 1000;
    /**
     * Values of type: the audio, picture and video setters store 3, 1 and 2, and picture (1) is
     * what both constructors start with.
     */
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    private final ArrayList<MediaModel> pickerData;
    private int max;
    private int min;
    private int requestCode;
    private int type;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public PickerMediaParameter() {
        this.pickerData = new ArrayList<>();
        this.type = 1;
        this.min = 1;
        this.max = 1;
        this.requestCode = 1001;
    }

    /**
     * Rebuilds an instance in the order writeToParcel wrote it: type, min, max, requestCode, then
     * the list through MediaModel.CREATOR. Changing one side without the other misreads every
     * later field.
     */
    protected PickerMediaParameter(Parcel in) {
        this.pickerData = new ArrayList<>();
        this.type = 1;
        this.min = 1;
        this.max = 1;
        this.requestCode = 1001;
        this.type = in.readInt();
        this.min = in.readInt();
        this.max = in.readInt();
        this.requestCode = in.readInt();
        in.readTypedList(this.pickerData, MediaModel.CREATOR);
    }

    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PickerMediaParameter picture() {
        this.type = 1;
        return this;
    }

    public PickerMediaParameter video() {
        this.type = 2;
        return this;
    }

    public PickerMediaParameter audio() {
        this.type = 3;
        return this;
    }

    /**
     * Copies the given items into this object's own list, replacing what it held, so later changes
     * to the argument's list don't reach this object; a null argument throws from addAll.
     */
    public PickerMediaParameter pickerData(List<MediaModel> data) {
        this.pickerData.clear();
        this.pickerData.addAll(data);
        return this;
    }

    public int getType() {
        return this.type;
    }

    public int getMin() {
        return this.min;
    }

    public int getMax() {
        return this.max;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    /**
     * Returns the internal list itself, so edits made through it change what writeToParcel sends.
     */
    public ArrayList<MediaModel> getPickerData() {
        return this.pickerData;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.min);
        dest.writeInt(this.max);
        dest.writeInt(this.requestCode);
        dest.writeTypedList(this.pickerData);
    }
}
