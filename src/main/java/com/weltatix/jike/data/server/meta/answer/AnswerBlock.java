/*
 * Holds one paragraph of answer rich text and the ranges marked inside it, and carries both
 * through an Android Parcel. AnswerRichText keeps a list of these and leaves out any block whose
 * range list is non-empty when it builds plain text.
 */
package com.weltatix.jike.data.server.meta.answer;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AnswerBlock implements DomainEntity {
    public String text;
    public List<AnswerEntityRange> entityRanges = new ArrayList<>();

    public AnswerBlock() {
    }

    protected AnswerBlock(Parcel in) {
        this.text = in.readString();
        // The list was already created by the field initializer, and readList fills it in place.
        // Text is read before the ranges, matching the order writeToParcel uses.
        in.readList(this.entityRanges, AnswerEntityRange.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeList(this.entityRanges);
    }

    public static final Parcelable.Creator<AnswerBlock> CREATOR = new Parcelable.Creator<AnswerBlock>() {
        @Override
        public AnswerBlock createFromParcel(Parcel source) {
            return new AnswerBlock(source);
        }

        @Override
        public AnswerBlock[] newArray(int size) {
            return new AnswerBlock[size];
        }
    };
}
