/*
 * Describes one track of the music library with fourteen String fields plus an int size and a long
 * duration, accessed through getters and setters. It is passed between components as a Parcelable.
 * The Parcel constructor and writeToParcel list the sixteen fields in the same sequence. With no
 * public constructor, instances come from CREATOR or from code in this package or in subclasses.
 */
package com.lordavia.common.entry;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * @Description: 音乐库中的音乐
 */
public class LibraryMusic implements Parcelable {

    /**
     * Exposed as getId and setId rather than under its own name.
     */
    private String _id;
    private String src;
    private String cover;
    private String type;
    private String title;
    private String artist;
    private String album;
    private String style;
    private String description;
    private String alt;
    private String originalName;
    private String fileType;
    /**
     * The only int field; duration is the only long and every other field is a String, which fixes
     * which Parcel call each one needs.
     */
    private int size;
    private String resolution;
    private long duration;
    private String createDate;

    /**
     * Reads the sixteen fields in the order writeToParcel wrote them. size is read as an int
     * between fileType and resolution, and duration as a long just before createDate. Any mismatch
     * with the writer would misalign every later field.
     */
    protected LibraryMusic(Parcel in) {
        _id = in.readString();
        src = in.readString();
        cover = in.readString();
        type = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        style = in.readString();
        description = in.readString();
        alt = in.readString();
        originalName = in.readString();
        fileType = in.readString();
        size = in.readInt();
        resolution = in.readString();
        duration = in.readLong();
        createDate = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(src);
        dest.writeString(cover);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(style);
        dest.writeString(description);
        dest.writeString(alt);
        dest.writeString(originalName);
        dest.writeString(fileType);
        dest.writeInt(size);
        dest.writeString(resolution);
        dest.writeLong(duration);
        dest.writeString(createDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the Parcelable framework to rebuild instances through the protected constructor and
     * to allocate typed arrays. newArray returns an array of nulls of the requested length.
     */
    public static final Creator<LibraryMusic> CREATOR = new Creator<LibraryMusic>() {
        @Override
        public LibraryMusic createFromParcel(Parcel in) {
            return new LibraryMusic(in);
        }

        @Override
        public LibraryMusic[] newArray(int size) {
            return new LibraryMusic[size];
        }
    };

    public String getAlbum() {
        return album;
    }

    public String getAlt() {
        return alt;
    }

    public String getArtist() {
        return artist;
    }

    public String getCover() {
        return cover;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileType() {
        return fileType;
    }

    public String getId() {
        return _id;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getResolution() {
        return resolution;
    }

    public int getSize() {
        return size;
    }

    public String getSrc() {
        return src;
    }

    public String getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }


}
