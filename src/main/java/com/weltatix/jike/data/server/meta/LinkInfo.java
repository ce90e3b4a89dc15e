/*
 * Link preview data: title, abstract, URLs, picture URL, type, optional audio and video, icon,
 * jump scheme, source and a supplementary flag. isVideo and isAudio accept either an attached
 * media object or a matching type string. writeToParcel fixes the parcel order and the protected
 * constructor mirrors it, storing the boolean as a single byte.
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.weltatix.jike.core.domain.DomainEntity;

@Keep
public class LinkInfo implements DomainEntity {
  /**
   * A shared instance whose fields are all null or false.
   */
  public static final LinkInfo NONE = new LinkInfo();

  public String title;
  @SerializedName("abstract")
  public String abstractInfo;
  public String linkUrl;
  public String originalLinkUrl;
  public String pictureUrl;
  public String type;
  public Audio audio;
  public Video video;
  public String linkIcon;
  public String jumpUrlScheme;
  public String source;
  public boolean supplementary;

  public boolean hasLinkUrl() {
    // Only null counts as missing; an empty string still returns true.
    return linkUrl != null;
  }

  public boolean isVideo() {
    // True when a video is attached, whatever the type says, or when type is exactly "VIDEO" even
    // with no video.
    return null != video || TextUtils.equals(type, "VIDEO");
  }

  public boolean isAudio() {
    // Same rule as isVideo, using audio and the type "AUDIO".
    return null != audio || TextUtils.equals(type, "AUDIO");
  }

  public LinkInfo() {
  }

  protected LinkInfo(Parcel in) {
    this.title = in.readString();
    this.abstractInfo = in.readString();
    // Video and audio sit between abstract and linkIcon in the parcel, and their position has to
    // be the same on both sides.
    this.video = in.readParcelable(Video.class.getClassLoader());
    this.audio = in.readParcelable(Audio.class.getClassLoader());
    this.linkIcon = in.readString();
    this.linkUrl = in.readString();
    this.originalLinkUrl = in.readString();
    this.pictureUrl = in.readString();
    this.type = in.readString();
    // Written as 1 for true and 0 for false; any non-zero byte reads back as true.
    this.supplementary = in.readByte() != 0;
    this.source = in.readString();
    this.jumpUrlScheme = in.readString();
  }

  public static final Parcelable.Creator<LinkInfo> CREATOR = new Parcelable.Creator<LinkInfo>() {
    @Override
    public LinkInfo createFromParcel(Parcel source) {
      return new LinkInfo(source);
    }

    @Override
    public LinkInfo[] newArray(int size) {
      return new LinkInfo[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeString(this.abstractInfo);
    dest.writeParcelable(this.video, flags);
    dest.writeParcelable(this.audio, flags);
    dest.writeString(this.linkIcon);
    dest.writeString(this.linkUrl);
    dest.writeString(this.originalLinkUrl);
    dest.writeString(this.pictureUrl);
    dest.writeString(this.type);
    dest.writeByte(this.supplementary ? (byte) 1 : (byte) 0);
    dest.writeString(this.source);
    dest.writeString(this.jumpUrlScheme);
  }
}
