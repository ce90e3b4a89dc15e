/*
 * Carries a UserResponse with changed and forced flags; forced defaults to false.
 */
package com.weltatix.jike.event

import com.weltatix.jike.data.server.response.user.UserResponse

class UserUpdateEvent @JvmOverloads constructor(val changed: Boolean, val userResponse: UserResponse, val forced: Boolean = false)
