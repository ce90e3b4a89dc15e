/*
 * Rx predicate that passes true values and drops every false one.
 */
package com.weltatix.jike.global

import io.reactivex.functions.Predicate

object IdentityFilter : Predicate<Boolean> {
    override fun test(t: Boolean): Boolean = identity(t)

    private fun identity(it: Boolean) = it
}
