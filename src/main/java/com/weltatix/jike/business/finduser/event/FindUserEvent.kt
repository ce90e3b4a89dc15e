/*
 * Event that pairs a FindUser with the object that sent it.
 */
package com.weltatix.jike.business.finduser.event

import com.weltatix.jike.data.server.meta.finduser.FindUser

class FindUserEvent(val findUser: FindUser, val sender: Any)
