/*
 * Dialog contents made of a title, a description, an optional picture, and confirm and cancel
 * buttons, where each button holds text and a link URL. The JSON names accept alternates:
 * description may arrive as "content", confirmButton as "button" and cancelButton as
 * "closeButton". Both the dialog and its buttons are parcelable, and the dialog nests each
 * button's parcel inside its own.
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.weltatix.jike.core.domain.DomainEntity;

@Keep
public class DialogPayload implements DomainEntity {
  public static final Parcelable.Creator<DialogPayload> CREATOR = new Parcelable.Creator<DialogPayload>() {
    @Override
    public DialogPayload createFromParcel(Parcel source) {
      return new DialogPayload(source);
    }

    @Override
    public DialogPayload[] newArray(int size) {
      return new DialogPayload[size];
    }
  };

  public String title;
  @SerializedName(value = "description", alternate = "content")
  public String description;
  @SerializedName(value = "confirmButton", alternate = "button")
  public ButtonAction confirmButton;
  @SerializedName(value = "cancelButton", alternate = "closeButton")
  public ButtonAction cancelButton;
  public Picture picture;

  public DialogPayload() {
  }

  /**
   * The read order is picture, title, description, confirm, then cancel. This differs from the
   * order the fields are declared in, but it has to match writeToParcel exactly.
   */
  protected DialogPayload(Parcel in) {
    this.picture = in.readParcelable(Picture.class.getClassLoader());
    this.title = in.readString();
    this.description = in.readString();
    // Each button is read with ButtonAction's class loader so the nested object can be recreated;
    // a button written as null reads back as null.
    this.confirmButton = in.readParcelable(ButtonAction.class.getClassLoader());
    this.cancelButton = in.readParcelable(ButtonAction.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.picture, flags);
    dest.writeString(this.title);
    dest.writeString(this.description);
    dest.writeParcelable(this.confirmButton, flags);
    dest.writeParcelable(this.cancelButton, flags);
  }

  @Keep
  public static class ButtonAction implements DomainEntity {
    public static final Parcelable.Creator<ButtonAction> CREATOR = new Parcelable.Creator<ButtonAction>() {
      @Override
      public ButtonAction createFromParcel(Parcel source) {
        return new ButtonAction(source);
      }

      @Override
      public ButtonAction[] newArray(int size) {
        return new ButtonAction[size];
      }
    };

    public String text;
    public String linkUrl;

    public ButtonAction() {
    }

    /**
     * The read order text then linkUrl mirrors writeToParcel below.
     */
    protected ButtonAction(Parcel in) {
      this.text = in.readString();
      this.linkUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.text);
      dest.writeString(this.linkUrl);
    }
  }
}
