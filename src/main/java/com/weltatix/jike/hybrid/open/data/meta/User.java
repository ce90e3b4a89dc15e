/*
 * Plain user record with screen name, id, profile picture and a logged-in-user flag.
 */
package com.weltatix.jike.hybrid.open.data.meta;

import androidx.annotation.Keep;

@Keep
public class User {
    public String screenName;
    public String id;
    public Picture profileImage;
    public boolean isLoginUser;
}
