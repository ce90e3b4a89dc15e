/*
 * A user with a related user and a tracking flag, both transient and left out of serialization.
 */
package com.weltatix.jike.data.server.meta.recommend.item;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.user.User;

@Keep
public class RecommendUser extends User {

    public transient User recommendUser;
    public transient boolean tracked;
}
