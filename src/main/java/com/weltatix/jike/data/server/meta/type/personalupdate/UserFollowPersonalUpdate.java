/*
 * Adds the followed targets to a personal update; targetUsers can be a subset, so the full count
 * is targetUsernames.size.
 */
package com.weltatix.jike.data.server.meta.type.personalupdate;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Followed users followed other users: the users sent along and the usernames of all of them.
 */
@Keep
public class UserFollowPersonalUpdate extends PersonalUpdate {

    public List<User> targetUsers = new ArrayList<>();
    public List<String> targetUsernames = new ArrayList<>();
}
