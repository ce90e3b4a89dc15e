/*
 * A base section model identified by a view type string, with static checks that classify view
 * types. It implements Parcelable by writing the parent state, then the name, then the view type.
 * Subclasses append their own fields after these.
 */
package com.weltatix.jike.data.server.meta.section;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.TypeNeo;

import java.util.Arrays;
import java.util.List;

@Keep
public class Section extends TypeNeo {

    /**
     * The literal is never null, so a null view type gives false here.
     */
    public static boolean isPopularUpdatesSection(String sectionViewType) {
        return TextUtils.equals("POPULAR_UPDATES_SECTION", sectionViewType);
    }

    public String sectionName;

    public String sectionViewType;

    public Section() {
    }

    /**
     * Reads in writeToParcel's order: parent state, then name, then view type.
     */
    protected Section(Parcel in) {
        super(in);
        sectionName = in.readString();
        sectionViewType = in.readString();
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    /**
     * Builds the fixed list of six view types on each call and checks membership by equals. A null
     * type returns false, since no entry is null.
     */
    public static boolean isTopicInvolvedSection(String sectionViewType) {
        List<String> topicInvolvedSectionViewTypes = Arrays.asList("RECENT_SUBSCRIBER",
                "ACTIVE_USER",
                "TOPIC_TALENT",
                "PERIODIC_CONTRIBUTOR",
                "TOPIC_ADMIN",
                "TOPIC_CREATOR");
        return topicInvolvedSectionViewTypes.contains(sectionViewType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent state goes first, so the Parcel constructor's super(in) can consume it before
        // reading these two strings.
        super.writeToParcel(dest, flags);
        dest.writeString(sectionName);
        dest.writeString(sectionViewType);
    }
}
