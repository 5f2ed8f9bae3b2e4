/*
 * Holds metadata for one video behind getters and setters and carries it across a Parcel. The
 * metadata covers the MediaStore id, title, artist, path, location, creation time, size, Uri and
 * duration. The write order documented on writeToParcel is mirrored by the private Parcel
 * constructor, which code outside the class can reach only through CREATOR.
 */
package com.lordavia.common.entry;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Video implements Parcelable {
  /**
   * MediaStore 中的 id
   */
  private int mediaStore_id;
  private String artist;
  private String path;
  private String title;
  /**
   * 纬度
   */
  private double latitude;
  /**
   * 经度
   */
  private double longitude;
  /**
   * 创建时间
   */
  private long createTime;
  /**
   * 文件大小
   */
  private long originalFileSize;
  /**
   * 获取文件的URI;
   */
  private Uri uri;
  /**
   * 时长
   */
  private long duration;
  public String getArtist() {
    return artist;
  }
  public long getCreateTime() {
    return createTime;
  }

  public long getDuration() {
    return duration;
  }

  public double getLatitude() {
    return latitude;
  }
  public double getLongitude() {
    return longitude;
  }
  public int getMediaStore_id() {
    return mediaStore_id;
  }
  public long getOriginalFileSize() {
    return originalFileSize;
  }
  /**
   * 不推荐使用，应使用{@link #getUri()}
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
  public void setArtist(String artist) {
    this.artist = artist;
  }
  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  /**
   * Sets the same originalFileSize field as setOriginalFileSize, so both setters have the same
   * effect.
   */
  public void setFileSize(long fileSize) {
    this.originalFileSize = fileSize;
  }
  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setMediaStore_id(int mediaStore_id) {
    this.mediaStore_id = mediaStore_id;
  }

  public void setOriginalFileSize(long originalFileSize) {
    this.originalFileSize = originalFileSize;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUri(Uri uri) {
    this.uri = uri;
  }
  /**
   * createFromParcel delegates to the private constructor, and newArray allocates an array of
   * nulls of the given size.
   */
  public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
    @Override public Video createFromParcel(Parcel source) {
      return new Video(source);
    }
    @Override public Video[] newArray(int size) {
      return new Video[size];
    }
  };
  /**
   * 0 signals that no file descriptors are included in the Parcel.
   */
  @Override public int describeContents() {
    return 0;
  }
  /**
   * The write order is int, double, double, long, long, string, long, then artist, path and title.
   * The Parcel constructor must read exactly this sequence.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.mediaStore_id);
    dest.writeDouble(this.latitude);
    dest.writeDouble(this.longitude);
    dest.writeLong(this.createTime);
    dest.writeLong(this.originalFileSize);
    // The Uri travels as text and is rebuilt by Uri.parse in the constructor, so both sides must
    // keep it at this position.
    dest.writeString(this.uri.toString());
    dest.writeLong(this.duration);
    dest.writeString(this.artist);
    dest.writeString(this.path);
    dest.writeString(this.title);
  }
  /**
   * Fields start at zero or null until the setters fill them.
   */
  public Video() {
  }
  /**
   * Private, so Parcel-based instances come only through CREATOR. Reads the ten values in the
   * order they were written, which keeps latitude before longitude and the Uri between size and
   * duration.
   */
  private Video(Parcel in) {
    this.mediaStore_id = in.readInt();
    this.latitude = in.readDouble();
    this.longitude = in.readDouble();
    this.createTime = in.readLong();
    this.originalFileSize = in.readLong();
    this.uri = Uri.parse(in.readString());
    this.duration = in.readLong();
    this.artist = in.readString();
    this.path = in.readString();
    this.title = in.readString();
  }
}
