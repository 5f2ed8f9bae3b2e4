/*
 * Holds the metadata of one audio item as plain getters and setters: its MediaStore id,
 * timestamps, size, path, Uri, tags and category flags. It also flattens that metadata into a
 * Parcel so it can pass between components. writeToParcel and the Parcel constructor must keep the
 * same field order, and CREATOR rebuilds instances through that constructor.
 */
package com.lordavia.common.entry;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Audio implements Parcelable {
  /**
   * MediaStore 中定义的ID
   */
  private long mediaStore_id;
  /**
   * 被添加的时间
   */
  private long addTime;
  /**
   * 原始的文件尺寸大小
   */
  private long originalFileSize;
  /**
   * 存放的地址路径，推荐使用 {@link #getUri()}
   */
  private String path;
  /**
   * 时长
   */
  private long duration;
  /**
   * 获取文件的URI;
   */
  private Uri uri;
  /**
   * 标题
   */
  private String title;
  /**
   * 演唱者
   */
  private String artist;
  /**
   * 所属的专辑
   */
  private String album;
  /**
   * 是否为铃声
   */
  private boolean ringtone;
  /**
   * 是否为通知sound
   */
  private boolean notification;
  /**
   * 是否在MUSIC
   */
  private boolean music;
  /**
   * 是否为 alarm
   */
  private boolean alarm;
  public long getAddTime() {
    return addTime;
  }
  public String getAlbum() {
    return album;
  }
  public String getArtist() {
    return artist;
  }

  public long getDuration() {
    return duration;
  }
  public long getMediaStore_id() {
    return mediaStore_id;
  }
  public long getOriginalFileSize() {
    return originalFileSize;
  }
  /**
   * 不再推荐使用，应使用 {@link #getUri()}
   */
  @Deprecated
  public String getPath() {
    return path;
  }
  public String getTitle() {
    return title;
  }
  public Uri getUri() {
    return uri;
  }
  public boolean isAlarm() {
    return alarm;
  }
  public boolean isMusic() {
    return music;
  }
  public boolean isNotification() {
    return notification;
  }
  public boolean isRingtone() {
    return ringtone;
  }
  public void setAddTime(long addTime) {
    this.addTime = addTime;
  }
  public void setAlarm(boolean alarm) {
    this.alarm = alarm;
  }
  public void setAlbum(String album) {
    this.album = album;
  }
  public void setArtist(String artist) {
    this.artist = artist;
  }
  public void setDuration(long duration) {
    this.duration = duration;
  }
  public void setMediaStore_id(long mediaStore_id) {
    this.mediaStore_id = mediaStore_id;
  }
  public void setMusic(boolean music) {
    this.music = music;
  }
  public void setNotification(boolean notification) {
    this.notification = notification;
  }
  public void setOriginalFileSize(long originalFileSize) {
    this.originalFileSize = originalFileSize;
  }
  public void setPath(String path) {
    this.path = path;
  }
  public void setRingtone(boolean ringtone) {
    this.ringtone = ringtone;
  }
  public void setTitle(String title) {
    this.title = title;
  }
  public void setUri(Uri uri) {
    this.uri = uri;
  }
  /**
   * Parcelable requires this static CREATOR; createFromParcel delegates to the Parcel constructor,
   * and newArray only allocates an array of nulls of the requested length.
   */
  public static final Creator<Audio> CREATOR = new Creator<Audio>()
  {
    @Override
    public Audio createFromParcel(Parcel source)
    {
      return new Audio(source);
    }
    @Override
    public Audio[] newArray(int size)
    {
      return new Audio[size];
    }
  };
  /**
   * Returns 0 because no file descriptors are written into the Parcel.
   */
  @Override public int describeContents() {
    return 0;
  }
  /**
   * Writes thirteen values in a fixed order: three longs, the path, duration, the Uri as text,
   * title, artist and album, then four flags as ints. Each boolean becomes 1 or 0, so a ringtone
   * flag of true writes 1.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mediaStore_id);

    dest.writeLong(addTime);
    dest.writeLong(originalFileSize);
    dest.writeString(path);
    dest.writeLong(duration);
    // The Uri is stored as its string form and rebuilt with Uri.parse on the reading side, so
    // these two steps must stay paired.
    dest.writeString(uri.toString());
    dest.writeString(title);
    dest.writeString(artist);
    dest.writeString(album);
    dest.writeInt(ringtone?1:0);
    dest.writeInt(notification?1:0);
    dest.writeInt(music?1:0);
    dest.writeInt(alarm?1:0);
  }
  /**
   * Leaves every field at zero, false or null until the setters fill it.
   */
  public Audio(){}
  /**
   * Reads back in exactly the order writeToParcel wrote. Reordering either side would shift every
   * following value into the wrong field.
   */
  protected Audio(Parcel source) {
    mediaStore_id = source.readLong();
    addTime = source.readLong();
    originalFileSize = source.readLong();
    path = source.readString();
    duration = source.readLong();
    uri = Uri.parse(source.readString());
    title = source.readString();
    artist = source.readString();
    album = source.readString();
    // Any stored int other than 1 reads as false; writeToParcel only emits 1 or 0.
    ringtone = source.readInt() == 1;
    notification = source.readInt() == 1;
    music = source.readInt() == 1;
    alarm = source.readInt() == 1;
  }
}
