/*
 * Explore card for one day, carrying a date, a fortune text, featured content and greetings. These
 * go through a Parcel after the ExploreCard fields, and fallback builds a complete card from local
 * values.
 */
package com.weltatix.jike.data.server.meta.explore;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.util.DateFormatUtils;

/**
 * 日历卡片
 */
@Keep
public class CalendarCard extends ExploreCard {

    public String date;
    public String fortune;
    public FeaturedContent featuredContent;
    public Greeting greetings;

    public CalendarCard() {
    }

    /**
     * super(in) reads the parent fields first; date, fortune and the two nested parcelables then
     * follow the exact order writeToParcel writes them, and the class loaders let the nested
     * objects be rebuilt.
     */
    protected CalendarCard(Parcel in) {
        super(in);
        date = in.readString();
        fortune = in.readString();
        featuredContent = in.readParcelable(FeaturedContent.class.getClassLoader());
        greetings = in.readParcelable(Greeting.class.getClassLoader());
    }

    /**
     * Builds a card from local values only; the id, source and distance inherited from ExploreCard
     * stay null.
     */
    public static CalendarCard fallback() {
        CalendarCard calendarCard = new CalendarCard();

        // The pattern yields a zero-padded year-month-day string for the current device time.
        calendarCard.date = DateFormatUtils.formatPattern(System.currentTimeMillis(), "yyyy-MM-dd");
        calendarCard.fortune = "宜开心";

        FeaturedContent featuredContent = new FeaturedContent();
        Greeting greeting = new Greeting();

        featuredContent.text = "欢迎来到即刻";
        // Both greeting lines are set to empty strings rather than left null.
        greeting.firstLine = "";
        greeting.secondLine = "";
        calendarCard.featuredContent = featuredContent;
        calendarCard.greetings = greeting;

        return calendarCard;
    }

    /**
     * Must mirror the Parcel constructor: parent fields, then date, fortune, featured content,
     * greetings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(date);
        dest.writeString(fortune);
        dest.writeParcelable(featuredContent, flags);
        dest.writeParcelable(greetings, flags);
    }

    public static final Parcelable.Creator<CalendarCard> CREATOR = new Parcelable.Creator<CalendarCard>() {
        @Override
        public CalendarCard createFromParcel(Parcel in) {
            return new CalendarCard(in);
        }

        @Override
        public CalendarCard[] newArray(int size) {
            return new CalendarCard[size];
        }
    };
}
