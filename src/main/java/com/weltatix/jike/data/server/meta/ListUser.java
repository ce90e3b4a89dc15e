/*
 * A list container of users with no members of its own.
 */
package com.weltatix.jike.data.server.meta;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.container.ListContainer;
import com.weltatix.jike.data.server.meta.user.User;

@Keep
public class ListUser extends ListContainer<User> {
}
