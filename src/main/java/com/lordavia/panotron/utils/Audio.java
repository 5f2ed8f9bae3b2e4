package com.lordavia.panotron.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordavia.common.entry.MusicInfo;

/**
 * A song offered for picking. type 12 is a song of the online library; its path is where it
 * plays from, which for a library song is its address.
 */
public class Audio implements Parcelable {
    private final int type;
    private String title;
    private String src;
    private String cover;
    private String album;
    private String artist;
    private long duration;
    private Uri uri;
    private String audioId;
    private MusicInfo musicInfo;

    public Audio(int type) {
        this.type = type;
    }

    private Audio(Parcel in) {
        type = in.readInt();
        title = in.readString();
        src = in.readString();
        cover = in.readString();
        album = in.readString();
        artist = in.readString();
        duration = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
        audioId = in.readString();
        musicInfo = in.readParcelable(MusicInfo.class.getClassLoader());
    }

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(src);
        dest.writeString(cover);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeLong(duration);
        dest.writeParcelable(uri, flags);
        dest.writeString(audioId);
        dest.writeParcelable(musicInfo, flags);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public String getPath() {
        return src;
    }

    /**
     * The path a caller passes back to mark this song as the one already chosen.
     */
    public String getSelectPath() {
        return src;
    }
}
