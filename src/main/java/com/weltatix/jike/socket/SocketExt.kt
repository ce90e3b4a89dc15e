/*
 * Subscribes to an Emitter event, logging and swallowing ClassCastException from the callback.
 */
package com.weltatix.jike.socket

import io.socket.emitter.Emitter

fun Emitter.safeSubscribe(event: String, func: (args: Array<out Any?>) -> Unit): ((args: Array<out Any?>) -> Unit) {
    val handler = { args: Array<out Any?> ->
        try {
            func.invoke(args)
        } catch (e: ClassCastException) {
            // 类型转换失败时只记录日志，不向外抛出
            RgSocketLog.logDebug("Cast error: ${e.message}, ${args.joinToString(";") { it?.toString() ?: "" }}")
        }
    }
    on(event, ArgsCallback(handler))

    // The registered ArgsCallback is a data class, so a new ArgsCallback around this returned
    // lambda compares equal to it.
    return handler
}
