/*
 * A Message with an extra comments string, parceled after every inherited field, whose displayed
 * content falls back to its link's title.
 */
package com.weltatix.jike.data.server.meta.type.message;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class OfficialMessage extends Message {

    public String comments;

    protected OfficialMessage(Parcel in) {
        super(in);
        comments = in.readString();
    }

    public OfficialMessage() {
    }

    @Override
    public String getContent() {
        // Non-empty content wins, then a non-empty linkInfo.title, then the empty string; the
        // field is read directly rather than through Nulls.
        if (hasContent()) {
            return super.content;
        } else if (hasLinkInfo() && !TextUtils.isEmpty(linkInfo.title)) {
            return linkInfo.title;
        } else {
            return "";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(comments);
    }


    public static final Creator<OfficialMessage> CREATOR = new Creator<OfficialMessage>() {
        @Override
        public OfficialMessage createFromParcel(Parcel in) {
            return new OfficialMessage(in);
        }

        @Override
        public OfficialMessage[] newArray(int size) {
            return new OfficialMessage[size];
        }
    };
}
