/*
 * Adapts a (Point) -> Unit lambda to an RxJava Consumer, passing each received Point straight
 * through.
 */
package com.weltatix.jike.business.picture.tile

import android.graphics.Point
import io.reactivex.functions.Consumer

internal class InvokeOnResult(val callback: (Point) -> Unit) : Consumer<Point> {
    override fun accept(t: Point) {
        callback.invoke(t)
    }
}
