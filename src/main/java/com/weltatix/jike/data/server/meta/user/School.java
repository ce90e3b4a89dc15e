/*
 * A value-compared school model: equals and hashCode use the same four fields, so equal schools
 * hash alike in sets and maps, and a saved school can be checked against an edited form.
 * schoolInfo and typeStr turn the fields into display text, and the Parcel constructor and
 * writeToParcel keep the fields in one fixed order.
 */
package com.weltatix.jike.data.server.meta.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

/**
 * The school on a profile. Two schools are equal when every field is, which is how an unchanged
 * form is told apart from an edited one.
 */
@Keep
public class School implements DomainEntity {

    public static final String PUBLIC = "PUBLIC";
    public static final String ALUMNI_ONLY = "ALUMNI_ONLY";

    /**
     * Saved to clear the school: it has no name.
     */
    public static final School NONE = new School();

    public String name;
    public String major;
    public int enrollmentYear;
    public String privacyType;

    public School() {
    }

    /**
     * The name, then (with details) the major and the enrollment year, e.g. "Some University
     * Physics 2015级".
     */
    public String schoolInfo(boolean withDetails) {
        // A null name starts the text empty instead of printing "null".
        StringBuilder info = new StringBuilder(name == null ? "" : name);
        if (withDetails) {
            if (!TextUtils.isEmpty(major)) {
                info.append(' ').append(major);
            }
            // Only positive years are shown, so a missing year (0) adds nothing; for example major
            // "Physics" and year 2015 append " Physics 2015级".
            if (enrollmentYear > 0) {
                info.append(' ').append(enrollmentYear).append("级");
            }
        }
        return info.toString();
    }

    /**
     * Who may see the school; null when no privacy type is set.
     */
    public String typeStr() {
        if (ALUMNI_ONLY.equals(privacyType)) {
            // The match is case-sensitive: any other value, null or a lower-case spelling
            // included, falls through to null.
            return "仅校友可见";
        } else if (PUBLIC.equals(privacyType)) {
            return "所有人可见";
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof School)) return false;
        School school = (School) o;
        // TextUtils.equals counts two nulls as equal but null and "" as different.
        return enrollmentYear == school.enrollmentYear
                && TextUtils.equals(name, school.name)
                && TextUtils.equals(major, school.major)
                && TextUtils.equals(privacyType, school.privacyType);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual factor of 31, with a null string
        // counting as 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (major != null ? major.hashCode() : 0);
        result = 31 * result + enrollmentYear;
        result = 31 * result + (privacyType != null ? privacyType.hashCode() : 0);
        return result;
    }

    protected School(Parcel in) {
        // Read in writeToParcel's order: name, major, enrollmentYear, privacyType.
        name = in.readString();
        major = in.readString();
        enrollmentYear = in.readInt();
        privacyType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(major);
        dest.writeInt(enrollmentYear);
        dest.writeString(privacyType);
    }

    public static final Parcelable.Creator<School> CREATOR = new Parcelable.Creator<School>() {
        @Override
        public School createFromParcel(Parcel in) {
            return new School(in);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };
}
