/*
 * A parcelable client item that pairs an original string with a replacement, a target URL and a
 * type. The JSON keys title, originalUrl and url fill replacement, origin and targetUrl. It also
 * contributes its fields to event properties.
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.weltatix.jike.data.client.ClientItem;

import java.util.Map;

@Keep
public class Mark extends ClientItem {
  public static final Parcelable.Creator<Mark> CREATOR = new Parcelable.Creator<Mark>() {
    @Override
    public Mark createFromParcel(Parcel source) {
      return new Mark(source);
    }

    @Override
    public Mark[] newArray(int size) {
      return new Mark[size];
    }
  };
  @SerializedName("title") public String replacement;
  @SerializedName("originalUrl") public String origin;
  @SerializedName("url") public String targetUrl;
  public String type;

  public Mark() {
  }

  /**
   * The read order is origin, replacement, targetUrl, then type, matching writeToParcel.
   */
  protected Mark(Parcel in) {
    this.origin = in.readString();
    this.replacement = in.readString();
    this.targetUrl = in.readString();
    this.type = in.readString();
  }

  /**
   * A mark needs both a non-empty origin and a non-empty replacement; targetUrl and type may be
   * empty.
   */
  public boolean isValid() {
    return !TextUtils.isEmpty(origin) && !TextUtils.isEmpty(replacement);
  }

  @Override
  public int describeContents() {
    // No file descriptors or other special objects are parceled, so the content flags are 0.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(origin);
    dest.writeString(replacement);
    dest.writeString(targetUrl);
    dest.writeString(type);
  }

  @Override
  public Map<String, Object> eventProperties() {
    // Adds type, replacement under "content" and targetUrl under "url" to the base properties,
    // overwriting any of those keys the base already set.
    Map<String, Object> properties = super.eventProperties();
    properties.put("type", type);
    properties.put("content", replacement);
    properties.put("url", targetUrl);
    return properties;
  }
}
