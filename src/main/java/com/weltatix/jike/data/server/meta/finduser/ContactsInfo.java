/*
 * Holds a contacts-matching result: a timestamp plus suggested users, an empty list by default.
 */
package com.weltatix.jike.data.server.meta.finduser;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ContactsInfo {

    public long timestamp;
    /**
     * 推荐的新朋友
     */
    public List<FindUser> newFriendsToBe = new ArrayList<>();
}
