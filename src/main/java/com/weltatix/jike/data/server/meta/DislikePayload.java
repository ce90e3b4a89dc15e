/*
 * A parcelable client item holding the seven strings attached to a dislike reason: feed type, id,
 * key, reason, subtitle, topic id and type.
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

@Keep
public class DislikePayload extends ClientItem {
  public static final Parcelable.Creator<DislikePayload> CREATOR = new Parcelable.Creator<DislikePayload>() {
    @Override
    public DislikePayload createFromParcel(Parcel source) {
      return new DislikePayload(source);
    }

    @Override
    public DislikePayload[] newArray(int size) {
      return new DislikePayload[size];
    }
  };
  public String feedType;
  public String id;
  public String key;
  public String reason;
  public String subtitle;
  public String topicId;
  public String type;

  public DislikePayload() {
  }

  /**
   * The seven strings are read in the same alphabetical order that writeToParcel writes them. A
   * new field has to be added at the same position in both methods.
   */
  protected DislikePayload(Parcel in) {
    this.feedType = in.readString();
    this.id = in.readString();
    this.key = in.readString();
    this.reason = in.readString();
    this.subtitle = in.readString();
    this.topicId = in.readString();
    this.type = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.feedType);
    dest.writeString(this.id);
    dest.writeString(this.key);
    dest.writeString(this.reason);
    dest.writeString(this.subtitle);
    dest.writeString(this.topicId);
    dest.writeString(this.type);
  }
}
