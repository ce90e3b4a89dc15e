/*
 * Wraps a millisecond timestamp that can be parcelled, compared, formatted through DateFormatUtils
 * and built from millis, a string, the clock or an invalid marker. ModelAdapter reads and writes
 * it as JSON, mapping bad input to invalid().
 */
package com.weltatix.jike.core.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltatix.jike.core.domain.DomainEntity;
import com.weltatix.jike.core.util.DateFormatUtils;

/**
 * 时间戳，自定义序列化和反序列化
 */
public final class DateTime implements DomainEntity, Comparable<DateTime> {
    /**
     * Rebuilds instances through the Parcel constructor, which reads the single long that
     * writeToParcel writes; both must stay in step.
     */
    public static final Parcelable.Creator<DateTime> CREATOR = new Parcelable.Creator<DateTime>() {
        @Override
        public DateTime createFromParcel(Parcel parcel) {
            return new DateTime(parcel);
        }

        @Override
        public DateTime[] newArray(int size) {
            return new DateTime[size];
        }
    };
    /**
     * No method changes it after construction.
     */
    private long millis;

    private DateTime(long millis) {
        this.millis = millis;
    }

    protected DateTime(Parcel parcel) {
        millis = parcel.readLong();
    }

    /**
     * Parsing is delegated to DateFormatUtils.parseTime.
     */
    public static DateTime ofString(String stringMillis) {
        return new DateTime(DateFormatUtils.parseTime(stringMillis));
    }

    public static DateTime ofMillis(long millis) {
        return new DateTime(millis);
    }

    public static DateTime now() {
        return new DateTime(System.currentTimeMillis());
    }

    /**
     * -1 marks a missing time; isValid treats it, and 0, as invalid.
     */
    public static DateTime invalid() {
        return new DateTime(-1);
    }

    public String formatDefault() {
        return DateFormatUtils.formatUtc(millis);
    }

    public String formatDate() {
        return DateFormatUtils.formatDate(millis);
    }

    public String formatTime() {
        return DateFormatUtils.formatRelative(millis);
    }

    public String formatSmart() {
        return DateFormatUtils.formatDate(millis, "HH:mm", "MM/dd HH:mm", "yy/MM/dd HH:mm");
    }

    public long getMillis() {
        return millis;
    }

    public boolean isValid() {
        // Only strictly positive values count, so 0 and all negatives are invalid.
        return millis > 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(millis);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DateTime) {
            DateTime that = (DateTime) o;
            return this.millis == that.millis;
        }
        // For a non-DateTime or null argument this falls back to Object identity, so the result is
        // false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Built from the decimal string of millis, so equal millis always give equal hashes; e.g.
        // millis 5 gives 31 * 17 + "5".hashCode().
        int result = 17;
        result = 31 * result + String.valueOf(this.millis).hashCode();
        return result;
    }

    @Override
    public int compareTo(DateTime timestamp) {
        // Orders by millis, so invalid() at -1 sorts before every valid time; a null argument
        // throws.
        return Long.compare(getMillis(), timestamp.getMillis());
    }
}
