/*
 * Holds a category's id, name and item count, and lets it travel inside a Parcel through CREATOR.
 */
package com.daldeza.mp3ringtones.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order is id, name, count. The reading constructor must follow the same order, and
 * SongModel appends its own fields after these.
 */
public class CategoriesModel implements Parcelable {
    private long id;
    private String name;
    private int count;

    public CategoriesModel(long id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.count);
    }

    /**
     * Protected so that SongModel's parcel constructor can read these three fields first, before
     * its own.
     */
    protected CategoriesModel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.count = in.readInt();
    }

    /**
     * Android uses this to rebuild instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<CategoriesModel> CREATOR = new Parcelable.Creator<CategoriesModel>() {
        @Override
        public CategoriesModel createFromParcel(Parcel source) {
            return new CategoriesModel(source);
        }

        @Override
        public CategoriesModel[] newArray(int size) {
            return new CategoriesModel[size];
        }
    };
}
