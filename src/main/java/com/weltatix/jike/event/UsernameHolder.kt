/*
 * Immutable wrapper holding a single username string, passed around as one value.
 */
package com.weltatix.jike.event

class UsernameHolder(val username: String)
