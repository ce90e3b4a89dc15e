/*
 * Supplies a dislike menu and tells whether it offers at least one reason, treating a null menu as
 * having none.
 */
package com.weltatix.jike.data.client.ability;

import com.weltatix.jike.data.server.meta.DislikeMenu;

public interface Dislikeable {
    DislikeMenu dislikeMenu();

    default boolean hasDislikeReasons() {
        DislikeMenu menu = dislikeMenu();

        return menu != null && menu.reasons.size() > 0;
    }
}
