/*
 * Holds the actor side of a server notification: the acting users, their pictures and the target
 * they acted on. It adds status and picture checks and passes the page context on to every user.
 */
package com.weltatix.jike.data.server.meta.type.notification;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.type.TypeNeo;
import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Action Item in server's Notification object
 */
@Keep
public class ActionItem extends TypeNeo {

    public String id;
    public String content;
    public List<User> users = new ArrayList<>();
    public List<Picture> pictures = new ArrayList<>();
    public String targetId;
    public String targetType;
    public String status;
    public boolean enablePictureComments;
    public String sourceType;
    public int usersCount;

    /**
     * Only the exact status "NORMAL" counts as valid; a null or any other status is invalid.
     */
    public boolean isValid() {
        return "NORMAL".equals(status);
    }

    public boolean hasPic() {
        return !pictures.isEmpty();
    }

    public boolean typeEquals(String targetType) {
        return TextUtils.equals(type(), targetType);
    }

    @Override
    public void setPageName(String fromPageName, String fromPageSource) {
        super.setPageName(fromPageName, fromPageSource);
        // Each listed user receives the same page name and source, after the base class has stored
        // them.
        for (User user : users) {
            user.setPageName(fromPageName, fromPageSource);
        }
    }
}
