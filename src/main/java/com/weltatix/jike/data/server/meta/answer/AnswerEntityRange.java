/*
 * Marks a span inside an AnswerBlock's text by offset and length, with a key string. The three
 * values go to a Parcel as offset, length, key.
 */
package com.weltatix.jike.data.server.meta.answer;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

@Keep
public class AnswerEntityRange implements DomainEntity {
    public int offset;
    public int length;
    public String key;

    public AnswerEntityRange() {
    }

    /**
     * Reads in the same order writeToParcel writes. Changing one side alone misreads this range
     * and every later item in the enclosing block's list.
     */
    protected AnswerEntityRange(Parcel in) {
        this.offset = in.readInt();
        this.length = in.readInt();
        this.key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.offset);
        dest.writeInt(this.length);
        dest.writeString(key);
    }

    public static final Parcelable.Creator<AnswerEntityRange> CREATOR = new Parcelable.Creator<AnswerEntityRange>() {
        @Override
        public AnswerEntityRange createFromParcel(Parcel source) {
            return new AnswerEntityRange(source);
        }

        @Override
        public AnswerEntityRange[] newArray(int size) {
            return new AnswerEntityRange[size];
        }
    };
}
