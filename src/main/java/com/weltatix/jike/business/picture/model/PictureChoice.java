/*
 * Holds the settings for a picture selection that can be sent through a Parcel: a maximum count,
 * the option strings already chosen, a title and display flags. create normalises its inputs, and
 * createWithConfirm fills in the confirm string as the title. writeToParcel and the Parcel
 * constructor must handle the fields in the same order and with the same types, because a Parcel
 * is read back in sequence.
 */
package com.weltatix.jike.business.picture.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltatix.jike.core.domain.DomainEntity;
import com.weltatix.jike.core.util.ResUtil;

import io.belvinor.jellow.R;

import java.util.ArrayList;
import java.util.List;

public class PictureChoice implements DomainEntity {
    public static final Parcelable.Creator<PictureChoice> CREATOR = new Parcelable.Creator<PictureChoice>() {
        @Override
        public PictureChoice createFromParcel(Parcel in) {
            return new PictureChoice(in);
        }

        @Override
        public PictureChoice[] newArray(int count) {
            return new PictureChoice[count];
        }
    };
    public int limit;
    public List<String> options = new ArrayList<>();
    public String title;
    public boolean visible;
    public boolean showPreview;
    public boolean allowDraft;
    public boolean sendOriginal;

    public PictureChoice() {

    }

    /**
     * Booleans are read as single bytes where nonzero means true, matching writeToParcel.
     */
    protected PictureChoice(Parcel in) {
        limit = in.readInt();
        options = in.createStringArrayList();
        title = in.readString();
        visible = in.readByte() != 0;
        showPreview = in.readByte() != 0;
        allowDraft = in.readByte() != 0;
        sendOriginal = in.readByte() != 0;
    }

    /**
     * Null or empty options leave the new empty list in place, and allowDraft stays false. A
     * maxCount of 0 or less is raised to 1, so 0 gives a limit of 1.
     */
    public static PictureChoice create(String title, List<String> options, int maxCount) {
        PictureChoice choice = new PictureChoice();
        if (options != null && !options.isEmpty()) {
            choice.options.addAll(options);
        }
        choice.limit = Math.max(maxCount, 1);
        choice.title = title;
        choice.visible = true;
        choice.showPreview = false;
        choice.sendOriginal = false;
        return choice;
    }

    /**
     * The title comes from the action_confirm string resource.
     */
    public static PictureChoice createWithConfirm(List<String> choices, int count) {
        return PictureChoice.create(ResUtil.getString(R.string.action_confirm), choices, count);
    }

    public boolean isFull() {
        // This is exact equality: with a limit of 3 it is true at three options, but false at two
        // or at four.
        return limit == options.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.limit);
        dest.writeStringList(this.options);
        dest.writeString(this.title);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showPreview ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowDraft ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sendOriginal ? (byte) 1 : (byte) 0);
    }

}
