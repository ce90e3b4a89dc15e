/*
 * Wraps a single EventBus, built by init() with the generated SubscriberIndex, behind register,
 * unregister, post and sticky calls that return early on null or repeated input. Subscribers that
 * are ContextProvider are also grouped in a SparseArray, keyed by the hash code of their unwrapped
 * host context. This lets an activity-destroyed callback unregister every subscriber still tied to
 * that activity. init must run first, because bus is lateinit.
 */
package com.weltatix.jike.global.bus

import android.app.Activity
import android.app.Application
import android.util.SparseArray
import com.weltatix.jike.core.lifecycle.AppLifecycleListener
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.event.SubscriberIndex
import org.greenrobot.eventbus.EventBus

object EventBusHelper {

    private lateinit var bus: EventBus
    private val subscribers = SparseArray<ArrayList<ContextProvider>>()

    fun init(application: Application, debug: Boolean) {
        // In debug builds, an exception thrown inside a subscriber is rethrown rather than only
        // logged.
        bus = EventBus.builder()
                .throwSubscriberException(debug)
                .addIndex(SubscriberIndex())
                .build()
        application.registerActivityLifecycleCallbacks(object : AppLifecycleListener {
            override fun onActivityDestroyed(activity: Activity) {
                // 页面销毁时注销挂在该页面上的订阅者
                val hashCode = activity.hashCode()
                // The key matches a registration only when the unwrapped host context was this
                // same activity instance.
                subscribers[hashCode]?.let { subscribers ->
                    subscribers.forEach { unregisterIfRegistered(it) }
                    EventBusHelper.subscribers.remove(hashCode)
                }
            }
        })
    }

    @JvmStatic
    fun register(o: Any?) {
        if (o == null) return
        // Re-registering is a no-op, so the context list never gets duplicate entries.
        if (bus.isRegistered(o)) return

        bus.register(o)

        if (o is ContextProvider) {
            val hashCode = ContextUtils.unwrapContext(o.getHostContext()).hashCode()
            if (subscribers.indexOfKey(hashCode) < 0) {
                subscribers.put(hashCode, arrayListOf())
            }
            subscribers[hashCode]?.add(o)
        }
    }

    @JvmStatic
    fun unregister(o: Any?) {
        if (o == null) return
        if (!bus.isRegistered(o)) return

        bus.unregister(o)

        if (o is ContextProvider) {
            val hashCode = ContextUtils.unwrapContext(o.getHostContext()).hashCode()
            // An emptied list keeps its key until the activity is destroyed.
            subscribers[hashCode]?.remove(o)
        }
    }

    private fun unregisterIfRegistered(o: Any?) {
        if (o != null && bus.isRegistered(o)) {
            bus.unregister(o)
        }
    }

    @JvmStatic
    fun post(event: Any) {
        Logger.withTag("Bus").debug("post event %s", event.javaClass.canonicalName)
        bus.post(event)
    }

    @JvmStatic
    fun postSticky(event: Any) {
        bus.postSticky(event)
    }

    @JvmStatic
    fun <T> getStickyEvent(eventType: Class<T>): T? {
        return bus.getStickyEvent(eventType)
    }
}
