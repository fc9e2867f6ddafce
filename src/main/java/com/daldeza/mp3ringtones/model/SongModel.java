package com.daldeza.mp3ringtones.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reuses id, name and count from the parent. The parcel holds the parent's fields first,
 * then downloadCount, filePath and favorite.
 */
public class SongModel extends CategoriesModel {
    private int downloadCount;
    private boolean favorite;
    private String filePath;

    public SongModel(long id, String name, int downloadCount, int count) {
        super(id, name, count);
        setDownloadCount(downloadCount);
    }

    /**
     * Leaves downloadCount at 0, filePath null and favorite false.
     */
    public SongModel(long id, String name, int count) {
        super(id, name, count);
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes. The favorite flag travels as byte 1 or 0.
     */
    private SongModel(Parcel in) {
        super(in);
        this.downloadCount = in.readInt();
        this.filePath = in.readString();
        this.favorite = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.downloadCount);
        dest.writeString(this.filePath);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
    }

    /**
     * Has its own CREATOR, so unparceling yields a SongModel rather than a CategoriesModel.
     */
    public static final Parcelable.Creator<SongModel> CREATOR = new Parcelable.Creator<SongModel>() {
        @Override
        public SongModel createFromParcel(Parcel source) {
            return new SongModel(source);
        }

        @Override
        public SongModel[] newArray(int size) {
            return new SongModel[size];
        }
    };
}
