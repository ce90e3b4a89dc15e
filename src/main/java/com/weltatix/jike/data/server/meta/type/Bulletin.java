/*
 * Holds a bulletin item parsed from server data, with a picture, title, content, a main and a
 * close button, and optional display flags. It extends TypeNeo and is read-tracked.
 */
package com.weltatix.jike.data.server.meta.type;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ability.ReadTrackItem;
import com.weltatix.jike.data.server.meta.Picture;

@Keep
public class Bulletin extends TypeNeo implements ReadTrackItem {

    public String id;

    public Picture picture;
    public String pictureLinkUrl;

    public String title;
    public String content;
    public Button button;
    public Button closeButton;
    public boolean enable = false;
    public Flags flags;

    /**
     * Creates the main button up front. closeButton and flags stay null until they are filled.
     */
    public Bulletin() {
        button = new Button();
    }

    /**
     * A null flags object counts as both flags being off.
     */
    public boolean needHideDismissIcon() {
        return flags != null && flags.hideDismissIcon;
    }

    public boolean needToggleFullscreen() {
        return flags != null && flags.toggleFullscreen;
    }

    @Keep
    public class Flags {
        public boolean hideDismissIcon;
        public boolean toggleFullscreen;
    }

    @Keep
    public static class Button {
        public String text;
        // in ["DISMISS"]
        public String action;
        public String linkUrl;
        static final String ACTION_DISMISS = "DISMISS";

        /**
         * Matches "DISMISS" in any letter case, so "dismiss" also dismisses; a null action gives
         * false.
         */
        public boolean dismissOnClick() {
            return ACTION_DISMISS.equalsIgnoreCase(action);
        }
    }
}
