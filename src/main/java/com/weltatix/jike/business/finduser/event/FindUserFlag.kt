/*
 * Holds one private mutable flag that is set through the constructor.
 */
package com.weltatix.jike.business.finduser.event

class FindUserFlag(private var isEnabled: Boolean)
