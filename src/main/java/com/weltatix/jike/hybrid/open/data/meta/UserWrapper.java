/*
 * Holder nesting a single User under a user field; UserResponse uses it as its data type.
 */
package com.weltatix.jike.hybrid.open.data.meta;

import androidx.annotation.Keep;

@Keep
public class UserWrapper {
    public User user;
}
