/*
 * Parcelable section entry carrying an id, a display height, a link URL, a title, a label with its
 * own URL, and a list of developer users. Its identity is the url alone: equals and hashCode
 * ignore every other field. The height is stored raw and only passed through a conversion when
 * read via getHeight, while isValid looks at the raw value.
 */
package com.weltatix.jike.data.server.meta.topic;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.domain.DomainEntity;
import com.weltatix.jike.core.util.Nulls;
import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.List;

import io.belvinor.android.sdk.attr.DimensionKt;

@Keep
@SuppressWarnings({"unused", "SameParameterValue"})
public final class ActivitySection implements DomainEntity {
    public String id;
    protected int height;
    public String url;
    public String title;
    public String label;
    public String labelUrl;
    public List<User> developers = new ArrayList<>();

    // Passes the stored height through DimensionKt.dip with the application context, so callers
    // get the converted size rather than the raw field.
    public int getHeight() {
        return DimensionKt.dip(ServiceHub.getApplication(), height);
    }

    // Checks the raw field: a height of 0 or below marks the section as unusable, e.g. height 0
    // gives false and height 120 gives true.
    public boolean isValid() {
        return height > 0;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null urls as equal, so two sections without a url compare
        // equal.
        return o instanceof ActivitySection && TextUtils.equals(((ActivitySection) o).url, url);
    }

    @Override
    public int hashCode() {
        // A null url hashes like the empty string, which keeps equal objects on the same hash.
        return Nulls.stringOrEmpty(url).hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.height);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.label);
        dest.writeString(this.labelUrl);
        dest.writeList(this.developers);
    }

    public ActivitySection() {

    }

    // The developers list already exists from its field initializer when this body runs, so
    // readList appends the parceled users into it in write order.
    protected ActivitySection(Parcel in) {
        this.id = in.readString();
        this.height = in.readInt();
        this.url = in.readString();
        this.title = in.readString();
        this.label = in.readString();
        this.labelUrl = in.readString();
        in.readList(this.developers, User.class.getClassLoader());
    }

    public static final Creator<ActivitySection> CREATOR = new Creator<ActivitySection>() {
        @Override
        public ActivitySection createFromParcel(Parcel source) {
            return new ActivitySection(source);
        }

        @Override
        public ActivitySection[] newArray(int size) {
            return new ActivitySection[size];
        }
    };
}
