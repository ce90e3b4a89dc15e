/*
 * An answer to a question, extending UgcMessage with a question id, optional rich text, a vote
 * count and a vote tendency. Whenever rich text is present, pictures, content and collapsible text
 * come from it. Parcelling appends these fields after the parent's in the order the Parcel
 * constructor reads them. Topic queries go through the attached question.
 */
package com.weltatix.jike.data.server.meta.type.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.answer.AnswerRichText;
import com.weltatix.jike.data.server.meta.topic.Topic;

import java.util.List;

/**
 * 回答
 */
@Keep
public class Answer extends UgcMessage {

    public String questionId;

    /**
     * richTextContent or content
     */
    @SerializedName("richtextContent")
    public AnswerRichText richTextContent;

    public int upVoteCount;
    public String voteTend;
    public Question question;

    public Answer() {
    }

    protected Answer(Parcel in) {
        super(in);
        questionId = in.readString();
        richTextContent = in.readParcelable(AnswerRichText.class.getClassLoader());
        upVoteCount = in.readInt();
        voteTend = in.readString();
        question = in.readParcelable(Question.class.getClassLoader());
    }

    @Override
    public List<Picture> getPictures() {
        // With rich text set, pictures come only from it, even if the parent holds its own list.
        return richTextContent == null ? super.getPictures() : richTextContent.getPictures();
    }

    @Override
    public boolean hasContent() {
        // Rich text is tried first when present, then the plain content field.
        return (richTextContent != null && !TextUtils.isEmpty(richTextContent.getSimplifyContent()))
                || !TextUtils.isEmpty(content);
    }

    @Override
    public String getContent() {
        // Returns the simplified rich text whenever rich text exists, even if it is empty. Unlike
        // hasContent, it does not then fall back to content.
        if (richTextContent != null) {
            return richTextContent.getSimplifyContent();
        }

        return content;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(questionId);
        dest.writeParcelable(richTextContent, flags);
        dest.writeInt(upVoteCount);
        dest.writeString(voteTend);
        dest.writeParcelable(question, flags);
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        public Answer parseAnswer(Parcel in) {
            return new Answer(in);
        }

        public Answer[] newAnswerArray(int size) {
            return new Answer[size];
        }

        @Override
        public Answer createFromParcel(Parcel in) {
            return parseAnswer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return newAnswerArray(size);
        }
    };

    @Override
    public SpannableStringBuilder collapsibleContent() {
        return richTextContent == null ? super.collapsibleContent()
                : new SpannableStringBuilder(richTextContent.getSimplifyContent());
    }

    @Override
    public boolean updateSelf(Object data) {
        // The parent decides whether the update applies. Only then, and only for a different
        // Answer instance that is equal by equals(), are the vote count and tendency copied. True
        // follows the parent's result even when the data is not an Answer.
        if (super.updateSelf(data)) {
            if (data instanceof Answer) {
                Answer answer = ((Answer) data);
                if (equals(answer) && this != answer) {
                    upVoteCount = answer.upVoteCount;
                    voteTend = answer.voteTend;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isVoteTendUp() {
        // Compares with the exact lowercase strings "up", "down" and "neutral". A null or any
        // other value makes all three checks false.
        return TextUtils.equals("up", voteTend);
    }

    public boolean isVoteTendDown() {
        return TextUtils.equals("down", voteTend);
    }

    public boolean isVoteTendNeutral() {
        return TextUtils.equals("neutral", voteTend);
    }

    @Override
    public boolean hasTopic() {
        // Both topic methods read from question, so question must be set before either is called.
        return question.topic != null;
    }

    @NonNull
    @Override
    public Topic getTopic() {
        return question.topic;
    }
}
