package com.weltatix.jike.core.function

object ActionCallbacks {

    /**
     * A callback that ignores its value, for holders that must not be null.
     */
    @JvmStatic
    fun <T> empty(): ActionCallback<T> = ActionCallback { }
}
