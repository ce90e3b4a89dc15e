package com.b.a.rx

import io.reactivex.functions.Function

/**
 * Maps any emitted value to Unit, dropping the value.
 */
object UnitMapper : Function<Any, Unit> {
    override fun apply(t: Any) = consume(t)

    fun consume(t: Any) {

    }
}
