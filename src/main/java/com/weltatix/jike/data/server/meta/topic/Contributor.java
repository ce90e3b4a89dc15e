/*
 * Couples a user with a list of their posts as one TypeNeo item.
 */
package com.weltatix.jike.data.server.meta.topic;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.TypeNeo;
import com.weltatix.jike.data.server.meta.type.message.Message;
import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Contributor extends TypeNeo {
    public User user;
    public List<Message> posts = new ArrayList<>();

    @Override
    public void setPageName(String pageName, String pageId) {
        super.setPageName(pageName, pageId);
        user.setPageName(pageName, pageId);
        for (Message post : posts) {
            post.setPageName(pageName, pageId);
        }
    }
}
