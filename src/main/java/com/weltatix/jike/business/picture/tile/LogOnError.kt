/*
 * Stateless singleton Consumer that passes every Throwable it receives to Logger.instance().error.
 */
package com.weltatix.jike.business.picture.tile

import com.weltatix.jike.core.log.Logger
import io.reactivex.functions.Consumer

internal object LogOnError : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.instance().error(t)
    }
}
