/*
 * A parcelable key and value pair, where the value is read from the JSON field "name".
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.weltatix.jike.core.domain.DomainEntity;

@Keep
public class KeyValue implements DomainEntity {
  public static final Parcelable.Creator<KeyValue> CREATOR = new Parcelable.Creator<KeyValue>() {
    @Override
    public KeyValue createFromParcel(Parcel source) {
      return new KeyValue(source);
    }

    @Override
    public KeyValue[] newArray(int size) {
      return new KeyValue[size];
    }
  };
  @SerializedName("key")
  public String key = "";
  @SerializedName("name")
  public String value = "";

  public KeyValue() {
  }

  protected KeyValue(Parcel in) {
    // The key is read before the value, the same order writeToParcel uses.
    this.key = in.readString();
    this.value = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.key);
    dest.writeString(this.value);
  }
}
