/*
 * Carries every option a search screen is opened with: the tab to search, the query text, display
 * switches and an extra Bundle. Callers build one through SearchParamBuilder, obtained from
 * builder, createBuilder or createIntegrated. The object then travels between screens as a
 * Parcelable, written by writeToParcel and rebuilt through CREATOR and the Parcel constructor in
 * the same field order. The query methods derive from tab, myOnly and withEmpty the tab index to
 * select, the analytics name and whether the search is open, and fromKey maps a text key back to a
 * tab.
 */
package com.weltatix.jike.business.search.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltatix.jike.core.domain.DomainEntity;

public class SearchParam implements DomainEntity {

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<SearchParam> CREATOR = new Parcelable.Creator<SearchParam>() {
        @Override
        public SearchParam createFromParcel(Parcel in) {
            return new SearchParam(in);
        }

        @Override
        public SearchParam[] newArray(int size) {
            return new SearchParam[size];
        }
    };
    /**
     * The searched text; SearchRecord calls trim on it, so it must not be null when a record is
     * made from this param.
     */
    public String keyword;
    public String extra;
    public SearchTab tab;
    public String source;
    /**
     * When true, a TOPIC search maps to tab index 0 and to SEARCH_MY_TOPICS, and isOpen returns
     * false.
     */
    public boolean myOnly;
    public boolean hidden;
    /**
     * When true, getTabIndex returns 0 for every tab and isOpen returns false.
     */
    public boolean withHeader;
    public boolean withEmpty;
    public boolean showBack;
    public boolean showSearchBar;
    public boolean showHint;
    public String customTitle;
    public boolean showResult;
    public Bundle extras = new Bundle();


    /**
     * Only the builder creates instances this way, and build then assigns every field.
     */
    private SearchParam() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; moving a read without
     * moving the matching write shifts every later value into the wrong field.
     */
    protected SearchParam(Parcel in) {
        int tmpTab = in.readInt();
        // -1 marks a null tab, and any other number is an ordinal: TOPIC, written as 1, comes back
        // as SearchTab.values()[1]. Reordering the enum constants therefore changes which tab a
        // given ordinal names.
        tab = tmpTab == -1 ? null : SearchTab.values()[tmpTab];
        keyword = in.readString();
        extra = in.readString();
        source = in.readString();
        // Each boolean travels as one byte, written as 1 or 0; any nonzero byte reads back as
        // true.
        myOnly = in.readByte() != 0;
        hidden = in.readByte() != 0;
        withHeader = in.readByte() != 0;
        withEmpty = in.readByte() != 0;
        showBack = in.readByte() != 0;
        showSearchBar = in.readByte() != 0;
        showHint = in.readByte() != 0;
        customTitle = in.readString();
        showResult = in.readByte() != 0;
        // Passes this class's loader so that Parcelable values stored in the bundle can be
        // instantiated while reading.
        extras = in.readBundle(getClass().getClassLoader());
    }

    /**
     * Starts a builder with its tab fixed to searchTab; showBack defaults to true and the other
     * flags default to false.
     */
    public static SearchParamBuilder builder(SearchTab searchTab) {
        return new SearchParamBuilder(searchTab);
    }


    /**
     * Same builder as {@link #builder(SearchTab)}, under the name that topic and post screens call.
     */
    public static SearchParamBuilder createBuilder(SearchTab searchTab) {
        return builder(searchTab);
    }

    /**
     * Same result as builder(SearchTab.INTEGRATED).
     */
    public static SearchParamBuilder createIntegrated() {
        return new SearchParamBuilder(SearchTab.INTEGRATED);
    }

    /**
     * Maps each listed label back to its tab, for example "user_posts" gives USER_POSTS. Any other
     * string throws RuntimeException, and a null key throws NullPointerException from the string
     * switch.
     */
    public static SearchTab fromKey(String key) {
        switch (key) {
            case "integrated":
                return SearchTab.INTEGRATED;
            case "topic":
                return SearchTab.TOPIC;
            case "user_posts":
                return SearchTab.USER_POSTS;
            case "user":
                return SearchTab.USER;
            case "interact":
                return SearchTab.INTERACT;
            case "collection":
                return SearchTab.COLLECTION;
            case "mention":
                return SearchTab.MENTION;
            case "topic_discover":
                return SearchTab.TOPIC_DISCOVER;
            case "topic_message":
                return SearchTab.TOPIC_MESSAGE;
            case "chat":
                return SearchTab.CHAT;
            case "find_user":
                return SearchTab.FIND_USER;
            default:
                throw new RuntimeException("should not reach here");
        }
    }

    /**
     * True only when neither myOnly nor withEmpty is set. For example, a plain TOPIC search is
     * open, while a TOPIC search with myOnly is not.
     */
    public boolean isOpen() {
        return !myOnly && !withEmpty;
    }

    /**
     * Single mode (one tab, SearchSingleModeActivity) is the withEmpty search.
     */
    public boolean getSingleMode() {
        return withEmpty;
    }

    /**
     * Returns the tab's label, so a null tab throws NullPointerException; SearchRecord stores this
     * value as typeKey.
     */
    public String getTypeKey() {
        return tab.label;
    }

    /**
     * withEmpty takes precedence over the tab, so when it is set the index is always 0.
     */
    public int getTabIndex() {
        //为空的时候只有一组
        if (withEmpty) {
            return 0;
        }
        //有数据的时候跟tab配置有关
        switch (tab) {
            case INTEGRATED:
                return 0;
            case TOPIC:
                return myOnly ? 0 : 1;
            case USER_POSTS:
                return 2;
            case USER:
                return 3;
            default:
                return 0;
        }

    }

    /**
     * Picks the analytics screen name from the tab, and only TOPIC also depends on myOnly. MENTION
     * and CHAT share one name, and a tab without a case, such as GROUP_CHAT_MENTION, falls to the
     * default branch.
     */
    public String getAnalyticsName() {
        switch (tab) {
            case INTEGRATED:
                return "SEARCH_INTEGRATE";
            case TOPIC:
                return myOnly ? "SEARCH_MY_TOPICS" : "SEARCH_TOPIC";
            case USER_POSTS:
                return "SEARCH_POST";
            case USER:
                return "SEARCH_USER";
            case INTERACT:
                return "TOPIC_SELECTION";
            case COLLECTION:
                return "SEARCH_MY_COLLECTIONS";
            case MENTION:
                return "SELECT_USER_LIST";
            case TOPIC_DISCOVER:
                return "DISCOVER_TOPIC_SEARCH";
            case TOPIC_MESSAGE:
                return "TOPIC_POST";
            case CHAT:
                return "SELECT_USER_LIST";
            case FIND_USER:
                return "ADD_FRIENDS";
            default:
                return "";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tab goes first, as an ordinal or -1 for null, to match the first read in the Parcel
        // constructor.
        dest.writeInt(tab == null ? -1 : tab.ordinal());
        dest.writeString(keyword);
        dest.writeString(extra);
        dest.writeString(source);
        dest.writeByte(myOnly ? (byte) 1 : 0);
        dest.writeByte(hidden ? (byte) 1 : 0);
        dest.writeByte(withHeader ? (byte) 1 : 0);
        dest.writeByte(withEmpty ? (byte) 1 : 0);
        dest.writeByte(showBack ? (byte) 1 : 0);
        dest.writeByte(showSearchBar ? (byte) 1 : 0);
        dest.writeByte(showHint ? (byte) 1 : 0);
        dest.writeString(customTitle);
        dest.writeByte(showResult ? (byte) 1 : 0);
        // A null extras is written as well and reads back as null.
        dest.writeBundle(extras);
    }


    /**
     * Each constant carries the string key that fromKey accepts and getTypeKey returns.
     */
    public enum SearchTab {
        INTEGRATED("integrated"),
        TOPIC("topic"),
        USER_POSTS("user_posts"),
        USER("user"),
        INTERACT("interact"),
        COLLECTION("collection"),
        MENTION("mention"),
        TOPIC_DISCOVER("topic_discover"),
        TOPIC_MESSAGE("topic_message"),
        CHAT("chat"),
        FIND_USER("find_user"),
        GROUP_CHAT_MENTION("group_chat_mention");

        public String label;

        SearchTab(String label) {
            this.label = label;
        }

    }

    /**
     * Collects options and copies them into a fresh SearchParam on build, with each setter
     * returning the builder for chaining. Several methods write the same field, so the last call
     * wins: hint("a") followed by setExtra("b") leaves extra as "b".
     */
    public static class SearchParamBuilder {
        private SearchTab tab;
        private String keyword;
        private String extra;
        private boolean myOnly;
        private boolean withEmpty;
        private boolean withHeader;
        private String source;
        private boolean hidden;
        /**
         * The only flag that starts as true, so a param built without setShowBack has showBack
         * true.
         */
        private boolean showBack = true;
        private boolean showSearchBar;
        private boolean showHint;
        private String customTitle;
        private boolean showResult;
        private Bundle extras;

        /**
         * Private, so a builder can only come from the static factory methods of SearchParam.
         */
        private SearchParamBuilder(SearchTab searchTab) {
            tab = searchTab;
        }

        public SearchParamBuilder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public SearchParamBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public SearchParamBuilder setMyOnly(boolean myOnly) {
            this.myOnly = myOnly;
            return this;
        }

        public SearchParamBuilder setWithEmpty(boolean withEmpty) {
            this.withEmpty = withEmpty;
            return this;
        }

        public SearchParamBuilder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        /**
         * Takes no argument, so once called, withHeader cannot be turned off again on this
         * builder.
         */
        public SearchParamBuilder withHeader() {
            withHeader = true;
            return this;
        }

        public SearchParamBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public SearchParamBuilder setShowBack(boolean showBack) {
            this.showBack = showBack;
            return this;
        }

        public SearchParamBuilder setShowSearchBar(boolean showSearchBar) {
            this.showSearchBar = showSearchBar;
            return this;
        }

        public SearchParamBuilder setCustomTitle(String title) {
            this.customTitle = title;
            return this;
        }

        public SearchParamBuilder setShowResult(boolean showResult) {
            this.showResult = showResult;
            return this;
        }

        public SearchParamBuilder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * The short names the search screens build with: query is the searched text (keyword),
         * keyword the filter the topic search sends as its type (source), includeHistory stores the
         * record at once (hidden).
         */
        public SearchParamBuilder query(String query) {
            return setKeyword(query);
        }

        public SearchParamBuilder keyword(String keyword) {
            return setSource(keyword);
        }

        public SearchParamBuilder includeHistory(boolean includeHistory) {
            return setHidden(includeHistory);
        }

        /**
         * This method, along with withEmpty, customTitle and extras below, forwards to the
         * matching set-prefixed setter unchanged.
         */
        public SearchParamBuilder myOnly(boolean myOnly) {
            return setMyOnly(myOnly);
        }

        public SearchParamBuilder withEmpty(boolean withEmpty) {
            return setWithEmpty(withEmpty);
        }

        public SearchParamBuilder customTitle(String customTitle) {
            return setCustomTitle(customTitle);
        }

        public SearchParamBuilder extras(Bundle extras) {
            return setExtras(extras);
        }

        /**
         * One tab only (opened in the single-mode screen): the withEmpty search.
         */
        public SearchParamBuilder singleType(boolean singleType) {
            return setWithEmpty(singleType);
        }

        /**
         * The search bar shows extra as its hint.
         */
        public SearchParamBuilder hint(String hint) {
            return setExtra(hint);
        }

        /**
         * The only short-named method that writes its field directly, since there is no
         * setShowHint.
         */
        public SearchParamBuilder showHint(boolean showHint) {
            this.showHint = showHint;
            return this;
        }

        /**
         * Both source and keyword write the source field, so whichever of them is called last
         * decides its value.
         */
        public SearchParamBuilder source(String source) {
            return setSource(source);
        }

        public SearchParamBuilder showSearchBar(boolean showSearchBar) {
            return setShowSearchBar(showSearchBar);
        }

        /**
         * Whether history shows is decided by the tab's start page (StartPageController): the
         * history page for the plain tabs, none for the pickers. Nothing to set here.
         */
        public SearchParamBuilder showHistory(boolean showHistory) {
            return this;
        }


        /**
         * Copies each builder field as is.
         * extras is passed by reference and stays null unless setExtras was called, replacing the
         * empty Bundle the field starts with.
         */
        public SearchParam build() {
            // Each call creates a new SearchParam, so building twice from one builder yields two
            // objects that hold the same extras Bundle.
            SearchParam searchParam = new SearchParam();
            searchParam.tab = tab;
            searchParam.keyword = keyword;
            searchParam.extra = extra;
            searchParam.myOnly = myOnly;
            searchParam.hidden = hidden;
            searchParam.withHeader = withHeader;
            searchParam.source = source;
            searchParam.withEmpty = withEmpty;
            searchParam.showBack = showBack;
            searchParam.showSearchBar = showSearchBar;
            searchParam.showHint = showHint;
            searchParam.customTitle = customTitle;
            searchParam.showResult = showResult;
            searchParam.extras = extras;
            return searchParam;
        }


    }

}
