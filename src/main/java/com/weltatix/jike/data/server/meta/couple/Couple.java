/*
 * Holds a user's name, icon address and a level, and gives the username as the item id.
 */
package com.weltatix.jike.data.server.meta.couple;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

@Keep
public class Couple extends ClientItem {

    public String username;
    public String iconUrl;
    public float level;

    @Override
    public String id() {
        return username;
    }
}
