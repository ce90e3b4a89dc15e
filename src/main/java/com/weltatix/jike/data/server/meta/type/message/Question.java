/*
 * A UgcMessage carrying a title, an answer count and the current user's answer id, all parceled
 * after the inherited fields in the order its Parcel constructor reads them.
 */
package com.weltatix.jike.data.server.meta.type.message;

import android.os.Parcel;

import androidx.annotation.Keep;

@Keep
public class Question extends UgcMessage {
    public String title;
    public int answerCount;
    public String userAnswerId;

    protected Question(Parcel in) {
        super(in);
        title = in.readString();
        answerCount = in.readInt();
        userAnswerId = in.readString();
    }

    public Question() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(answerCount);
        dest.writeString(userAnswerId);
    }

    @Override
    public boolean updateSelf(Object source) {
        // The inherited updateSelf decides the result; answerCount is copied only after it
        // succeeded and when source is an equal, distinct Question, otherwise true is still
        // returned.
        if (!super.updateSelf(source)) {
            return false;
        }
        if (!(source instanceof Question)) {
            return true;
        }
        Question sq = (Question) source;
        if (!equals(sq) || this == sq) {
            return true;
        }
        answerCount = sq.answerCount;
        return true;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
