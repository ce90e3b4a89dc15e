/*
 * A Picture subtype that adds a badge URL and extends the base picture's parceling with that one
 * extra string.
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 给头像单独做的类型
 */
@Keep
public class AvatarPicture extends Picture {
  public static final Parcelable.Creator<AvatarPicture> CREATOR = new Parcelable.Creator<AvatarPicture>() {
    @Override
    public AvatarPicture createFromParcel(Parcel source) {
      return new AvatarPicture(source);
    }

    @Override
    public AvatarPicture[] newArray(int size) {
      return new AvatarPicture[size];
    }
  };

  public String badgeUrl;


  public AvatarPicture() {
  }

  protected AvatarPicture(Parcel in) {
    // The parent's fields are read first and badgeUrl last, mirroring writeToParcel; swapping
    // either side would misread the parcel.
    super(in);
    this.badgeUrl = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.badgeUrl);
  }
}
