/*
 * Looks up a per-user icon URL in a static, in-memory list of Couple entries shared by every
 * caller.
 */
package com.weltatix.jike.model.api;

import android.text.TextUtils;

import com.weltatix.jike.data.server.meta.couple.Couple;

import java.util.ArrayList;
import java.util.List;

public class CoupleIcons {
    private static List<Couple> couples = new ArrayList<>();

    /**
     * Scans the list in order and returns the iconUrl of the first entry whose username matches,
     * or null when none does; TextUtils.equals also counts two nulls as equal.
     */
    public static String getIconUrl(String username) {
        String iconUrl = null;
        for (Couple couple : couples) {
            if (TextUtils.equals(username, couple.username)) {
                iconUrl = couple.iconUrl;
                break;
            }
        }
        return iconUrl;
    }
}
