/*
 * Looks up Toast's private mTN field and that object's mHandler field once by reflection. For each
 * new toast it swaps that handler for a HandlerWrapper, which swallows exceptions raised during
 * dispatch and passes handling to the original. If a lookup fails, the fields stay null and toasts
 * are returned without the wrapper.
 */
package com.weltatix.jike.core.toast

import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.Toast
import java.lang.reflect.Field

/**
 * Creates toasts whose internal handler is wrapped so that exceptions thrown
 * while dispatching its messages are swallowed.
 */
object ToastReflector {

    /**
     * Both are assigned only after both lookups succeed, so they are either both set or both null.
     */
    private var toastField: Field? = null
    private var handlerField: Field? = null

    init {
        try {
            val tn = Toast::class.java.getDeclaredField("mTN")
            tn.isAccessible = true
            val tf = tn.type.getDeclaredField("mHandler")
            tf.isAccessible = true
            toastField = tn
            handlerField = tf
        } catch (e: NoSuchFieldException) {
        }
    }

    fun createToast(context: Context): Toast {
        val toast = Toast(context)
        hookHandler(toast)
        return toast
    }

    fun hookHandler(toast: Toast) {
        val tpf = toastField
        val hf = handlerField
        if (tpf == null || hf == null) {
            return
        }
        try {
            val transientNotificationOB = tpf.get(toast)
            // Any failure here, such as a cast or access error, is ignored and leaves the toast's
            // own handler in place.
            val handlerOB = hf.get(transientNotificationOB) as Handler
            val handlerWrapper = HandlerWrapper(handlerOB)
            hf.set(transientNotificationOB, handlerWrapper)
        } catch (ignore: Exception) {
        }
    }

    /**
     * The no-arg Handler constructor binds to the calling thread's Looper; handleMessage forwards
     * to the original handler.
     */
    class HandlerWrapper(private val impl: Handler) : Handler() {
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
            }
        }

        override fun handleMessage(msg: Message) {
            impl.handleMessage(msg)
        }
    }
}
