/*
 * One selectable dislike reason, made of display text plus its payload, parcelable as a client
 * item.
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

@Keep
public class DislikeReason extends ClientItem {
  public static final Parcelable.Creator<DislikeReason> CREATOR = new Parcelable.Creator<DislikeReason>() {
    @Override
    public DislikeReason createFromParcel(Parcel source) {
      return new DislikeReason(source);
    }

    @Override
    public DislikeReason[] newArray(int size) {
      return new DislikeReason[size];
    }
  };
  public String text;
  public DislikePayload payload;

  public DislikeReason() {
  }

  /**
   * The payload is read before the text, matching writeToParcel; a null payload round-trips as
   * null.
   */
  protected DislikeReason(Parcel in) {
    this.payload = in.readParcelable(DislikePayload.class.getClassLoader());
    this.text = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.payload, flags);
    dest.writeString(this.text);
  }
}
