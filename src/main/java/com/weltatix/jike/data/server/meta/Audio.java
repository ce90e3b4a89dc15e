/*
 * Audio entity holding a cover picture, a title and an author, and parcelable between Android
 * components. The parcel constructor reads the fields in the same order that writeToParcel writes
 * them: image, then title, then author. Equality and hashing use only title and author, so two
 * Audio objects that differ only in picture compare equal.
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

import java.util.Locale;

@Keep
public class Audio implements DomainEntity {
  /**
   * Rebuilds an Audio through the protected parcel constructor, whose read order has to match
   * writeToParcel.
   */
  public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
    @Override
    public Audio createFromParcel(Parcel source) {
      return new Audio(source);
    }

    @Override
    public Audio[] newArray(int size) {
      return new Audio[size];
    }
  };

  protected Picture image;
  /**
   * Title and author default to empty strings rather than null when the object is built with the
   * no-arg constructor.
   */
  public String title = "";
  public String author = "";

  public Audio() {
  }

  protected Audio(Parcel in) {
    this.image = in.readParcelable(Picture.class.getClassLoader());
    this.title = in.readString();
    this.author = in.readString();
  }

  /**
   * Builds a fixed sample Audio with a preset picture, title and author.
   */
  public static Audio mock() {
    Audio audio = new Audio();
    audio.image = new Picture("http://p4.music.126.net/6y-UleORITEDbvrOLV0Q8A==/5639395138885805.jpg");
    audio.title = "Work - Rihanna";
    audio.author = "aaa";
    return audio;
  }

  /**
   * Returns null when no picture is set; otherwise returns the picture's preferred thumbnail URL.
   */
  public String thumbnailPicUrl() {
    return null == image ? null : image.preferThumbnailUrl();
  }

  public String picUrl() {
    return null == image ? null : image.picUrl;
  }

  /**
   * Joins title and author as "title - author"; for example, title "A" with author "B" gives "A -
   * B". A null or empty author returns the title alone.
   */
  public String getInfo() {
    if (TextUtils.isEmpty(author)) {
      return title;
    } else {
      return String.format(Locale.CHINA, "%s - %s", title, author);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.image, flags);
    dest.writeString(this.title);
    dest.writeString(this.author);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Audio)) {
      return false;
    }
    Audio other = (Audio) o;
    // TextUtils.equals treats two nulls as equal, which matches hashCode using 0 for a null field.
    return TextUtils.equals(author, other.author) && TextUtils.equals(title, other.title);
  }

  @Override
  public int hashCode() {
    int result = author == null ? 0 : author.hashCode();
    result = 31 * result + (title == null ? 0 : title.hashCode());
    return result;
  }
}
