/*
 * Describes one audio item as a bean that can travel two ways: through a Parcel (writeToParcel,
 * the Parcel constructor and CREATOR) and through Java serialization. The Parcel path must write
 * and read the fields in exactly the same order. Java serialization drops the transient uri.
 * Equality and hashing look only at path, so two items with the same path count as one in sets and
 * maps, whatever their id, flags or note.
 */
package com.lordavia.commonapi.util.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Audio implements Parcelable, Serializable {
    private static final long serialVersionUID     = 1L;
    public static final  String ASSET_PREFIX         = "assents://";





    private long    id;

    private String  note;

    private String    displayName;
    private String    artist;
    private long      duration;
    // Uri is not serializable, so Java serialization leaves it out; the Parcel keeps it.
    private transient Uri uri;
    private long      addedTime;
    private long      size;
    private String    path;
    private String    album;
    private String    genre;
    private int       type;
    private boolean   selected;
    private boolean   favorite;
    private boolean   hidden;
    private boolean   locked;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public long getAddedTime() {
        return addedTime;
    }


    /**
     * Equality is decided by path alone, so id, flags and note are ignored. This object's path
     * must be set, since path.equals is called on it. A null path on the other object simply gives
     * false, and a subclass instance also counts as an Audio.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Audio) {
            return path.equals(((Audio) obj).path);
        }
        return false;
    }

    /**
     * Kept consistent with equals by hashing only path. Path must be non-null before the item goes
     * into a hash-based collection.
     */
    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Any field added to one
     * method must go at the same position in the other, or every later field is read from the
     * wrong slot.
     */
    protected Audio(Parcel in) {
        type = in.readInt();
        id = in.readLong();
        duration = in.readLong();
        size = in.readLong();
        path = in.readString();
        addedTime = in.readLong();
        // Uri's own class loader is passed so the Parcelable Uri can be rebuilt.
        uri = in.readParcelable(Uri.class.getClassLoader());
        displayName = in.readString();
        artist = in.readString();
        album = in.readString();
        genre = in.readString();
        // Each boolean comes back from one byte, and any non-zero value counts as true.
        selected = in.readByte() != 0;
        favorite = in.readByte() != 0;
        hidden = in.readByte() != 0;
        locked = in.readByte() != 0;
        note = in.readString();
    }

    /**
     * The write order here defines the Parcel layout that the Audio(Parcel) constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(id);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeLong(addedTime);
        dest.writeParcelable(uri, flags);
        dest.writeString(displayName);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        // Booleans are written as single bytes, 1 for true and 0 for false, to match the byte
        // reads in the constructor.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeString(note);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel framework calls this to rebuild single items through the Parcel constructor and
     * to allocate typed arrays.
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
     * Leaves every field at its default (0, null or false). Path has to be set before equals or
     * hashCode is used.
     */
    public Audio() {
    }




    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }



    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getNote() {
        return note;
    }





    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }



    public String getDisplayName() {
        return displayName;
    }

    public String getArtist() {
        return artist;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFavorite() {
        return favorite;
    }



    public boolean isSelected() {
        return selected;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
