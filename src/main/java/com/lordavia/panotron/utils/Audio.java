/*
 * Extends the common Audio item with a source type, a cover, an id and music details, and makes
 * the whole object Parcelable together with these extra fields.
 */
package com.lordavia.panotron.utils;

import android.os.Parcel;

import com.lordavia.common.entry.MusicInfo;

/**
 * A song offered for picking: the media item with where it comes from. type 12 is a song of the
 * online library; its path is where it plays from, which for a library song is its address.
 */
public class Audio extends com.lordavia.common.entry.Audio {
    private final int type;
    private String cover;
    private String audioId;
    private MusicInfo musicInfo;

    public Audio(int type) {
        this.type = type;
    }

    /**
     * Must read exactly what writeToParcel wrote: the base fields first, then type, cover, audioId
     * and musicInfo. A change to one order must be made to the other.
     */
    private Audio(Parcel in) {
        super(in);
        type = in.readInt();
        cover = in.readString();
        audioId = in.readString();
        // MusicInfo's class loader is passed so that the nested Parcelable can be re-created.
        musicInfo = in.readParcelable(MusicInfo.class.getClassLoader());
    }

    /**
     * Required by Parcelable, so that unparcelling yields this subclass rather than the base item.
     */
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

    /**
     * The media item's fields come first, then these, in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeString(cover);
        dest.writeString(audioId);
        dest.writeParcelable(musicInfo, flags);
    }

    /**
     * The source is kept as the base item's path, so getPath and getSelectPath both return it.
     */
    public void setSrc(String src) {
        setPath(src);
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    /**
     * The path a caller passes back to mark this song as the one already chosen.
     */
    public String getSelectPath() {
        return getPath();
    }
}
