/*
 * Carries one answer picture: a Picture object and a key string. AnswerRichText.getPictures
 * collects pictureUrl and, when it is null, logs pictureKey instead.
 */
package com.weltatix.jike.data.server.meta.answer;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;
import com.weltatix.jike.data.server.meta.Picture;

@Keep
public class AnswerPicRaw implements DomainEntity {
    public Picture pictureUrl;
    public String pictureKey;

    public AnswerPicRaw() {
    }

    /**
     * Must mirror writeToParcel: the nested Picture first, then the key. A null pictureUrl is
     * written as a null marker and reads back as null.
     */
    protected AnswerPicRaw(Parcel in) {
        this.pictureUrl = in.readParcelable(Picture.class.getClassLoader());
        this.pictureKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.pictureUrl, flags);
        dest.writeString(this.pictureKey);
    }

    public static final Parcelable.Creator<AnswerPicRaw> CREATOR = new Parcelable.Creator<AnswerPicRaw>() {
        @Override
        public AnswerPicRaw createFromParcel(Parcel source) {
            return new AnswerPicRaw(source);
        }

        @Override
        public AnswerPicRaw[] newArray(int size) {
            return new AnswerPicRaw[size];
        }
    };
}
