/*
 * Base model for personal update feed items; subclasses add the targets the action applied to.
 */
package com.weltatix.jike.data.server.meta.type.personalupdate;

import androidx.annotation.Keep;

import com.weltatix.jike.core.json.DateTime;
import com.weltatix.jike.data.server.meta.type.TypeNeo;
import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A "PERSONAL_UPDATE" feed item: what the followed users did (its "action") and when. users holds
 * the users the server sent along, usernames all of them.
 */
@Keep
public class PersonalUpdate extends TypeNeo {

    public String id;
    public String action;
    /**
     * A missing time stays DateTime.invalid() instead of null.
     */
    public DateTime actionTime = DateTime.invalid();
    /**
     * Both lists start out empty rather than null; usernames may name more users than users holds.
     */
    public List<User> users = new ArrayList<>();
    public List<String> usernames = new ArrayList<>();
}
