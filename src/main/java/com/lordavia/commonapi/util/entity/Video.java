/*
 * Describes one video item as a bean that can travel through a Parcel or Java serialization, and
 * can be copied field by field. The Parcel layout is written by writeToParcel and read back by the
 * Parcel constructor in the same order. The Uri is written as its string form and parsed back.
 * Java serialization drops the transient uri, so a deserialized copy has none.
 */
package com.lordavia.commonapi.util.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 视频实体类
 */
public class Video implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String displayName;
    private double latitude;
    private double longitude;
    private long dateAdded;
    private String album;

    private long size;
    private long duration;
    private String path;
    private int orientation;
    // Uri is not serializable, so Java serialization leaves it out; the Parcel keeps it.
    private transient Uri uri;

    /**
     * The field order here must match the Video(Parcel) constructor exactly. uri is written
     * through toString, so it must be non-null before the item is parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orientation);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(dateAdded);
        dest.writeLong(duration);
        dest.writeString(uri.toString());
        dest.writeLong(size);
        dest.writeString(displayName);
        dest.writeString(path);
        dest.writeString(album);
    }

    public Video() {
    }

    /**
     * Makes a shallow copy: the new object shares the same Uri and String references as the
     * source.
     */
    public Video(Video video) {
        orientation = video.orientation;
        latitude = video.latitude;
        longitude = video.longitude;
        dateAdded = video.dateAdded;
        duration = video.duration;
        uri = video.uri;
        size = video.size;
        displayName = video.displayName;
        path = video.path;
        album = video.album;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. The Uri is rebuilt by parsing its
     * stored string.
     */
    protected Video(Parcel in) {
        orientation = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        dateAdded = in.readLong();
        duration = in.readLong();
        uri = Uri.parse(in.readString());
        size = in.readLong();
        displayName = in.readString();
        path = in.readString();
        album = in.readString();
    }

    public String getAlbum() {
        return album;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getSize() {
        return size;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getDuration() {
        return duration;
    }

    @Deprecated
    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The Parcel framework uses this to rebuild videos through the Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Writes the same duration field as setDurationMillis, with no conversion in either.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Stores the value unchanged in duration, the same field setDuration writes.
     */
    public void setDurationMillis(long durationMillis) {
        this.duration = durationMillis;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
