/*
 * Holds per-track analysis values and passes them through a Parcel: a local id, the matching
 * MediaStore id and file path, tempo in BPM, beat-grid start in milliseconds and a key index.
 * writeToParcel and the Parcel constructor share one field order, and CREATOR reconstructs
 * instances from it.
 */
package com.lordavia.common.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfo implements Parcelable {

    /**
     * ID
     */
    private long id;
    /**
     * 对应 MediaStore 的 id
     */
    private long mediaStore_id;
    /**
     * 对应File文件地址
     */
    private String path;
    /**
     * BPM
     */
    private double bpm;
    /**
     * beatgrid start (ms)
     */
    private double beatgridStartMs;
    /**
     * key
     */
    private int keyIndex;

    public long getId() {
        return id;
    }

    public long getMediaStore_id() {
        return mediaStore_id;
    }

    public double getBeatgridStartMs() {
        return beatgridStartMs;
    }

    public double getBpm() {
        return bpm;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public String getPath() {
        return path;
    }

    public void setBeatgridStartMs(double beatgridStartMs) {
        this.beatgridStartMs = beatgridStartMs;
    }

    public void setBpm(double bpm) {
        this.bpm = bpm;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setMediaStore_id(long mediaStore_id) {
        this.mediaStore_id = mediaStore_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes two longs, the path string, two doubles and an int. A bpm of 120.5 round-trips
     * unchanged because it is stored with writeDouble.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.mediaStore_id);
        dest.writeString(this.path);
        dest.writeDouble(this.bpm);
        dest.writeDouble(this.beatgridStartMs);
        dest.writeInt(this.keyIndex);
    }

    /**
     * Leaves the numbers at zero and the path null until the setters run.
     */
    public MusicInfo() {
    }

    /**
     * Mirrors writeToParcel: id, mediaStore_id, path, bpm, beatgridStartMs, then keyIndex.
     * Swapping the two double reads would silently exchange tempo and grid start without any
     * error.
     */
    protected MusicInfo(Parcel in) {
        this.id = in.readLong();
        this.mediaStore_id = in.readLong();
        this.path = in.readString();
        this.bpm = in.readDouble();
        this.beatgridStartMs = in.readDouble();
        this.keyIndex = in.readInt();
    }

    public static final Parcelable.Creator<MusicInfo> CREATOR = new Parcelable.Creator<MusicInfo>() {
        @Override public MusicInfo createFromParcel(Parcel source) {
            return new MusicInfo(source);
        }

        @Override public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
