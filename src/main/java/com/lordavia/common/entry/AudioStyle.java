/*
 * Pairs an integer id with a style name and carries the pair through a Parcel. writeToParcel emits
 * the int and then the string, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.lordavia.common.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioStyle implements Parcelable {

  private int id;
  private String style;
  public int getId() {
    return id;
  }
  public String getStyle() {
    return style;
  }
  public void setId(int id) {
    this.id = id;
  }
  public void setStyle(String style) {
    this.style = style;
  }
  @Override public int describeContents() {
    return 0;
  }
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.style);
  }
  public AudioStyle() {
  }
  /**
   * Must read id before style to match writeToParcel.
   */
  protected AudioStyle(Parcel in) {
    this.id = in.readInt();
    this.style = in.readString();
  }
  public static final Creator<AudioStyle> CREATOR = new Creator<AudioStyle>() {
    @Override public AudioStyle createFromParcel(Parcel source) {
      return new AudioStyle(source);
    }
    @Override public AudioStyle[] newArray(int size) {
      return new AudioStyle[size];
    }
  };
}
