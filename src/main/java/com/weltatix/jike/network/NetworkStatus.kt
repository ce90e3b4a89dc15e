/*
 * Answers network questions through a lazily cached ConnectivityManager. isWifiAvailable keeps a
 * cached Wi-Fi flag. setWifiState overwrites that flag and, a second later on the io scheduler,
 * re-reads networkName and writes it back when non-empty. Listeners are held separately and only
 * run when notifyListeners is called. All state is held in plain object fields with no locking.
 */
package com.weltatix.jike.network

import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.SystemUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import org.joor.Reflect
import java.util.concurrent.TimeUnit

object NetworkStatus {

    private var cachedConnectivityManager: ConnectivityManager? = null

    private var cachedWifiState: Boolean? = null

    /**
     * Written only by NetworkNameSetter inside the setWifiState pipeline.
     */
    var networkName = ""
        private set

    /**
     * Cleared by every setWifiState call.
     */
    private var lastWifiName = ""

    /**
     * Duplicates are allowed, and each duplicate is called once per notification.
     */
    private val listeners = arrayListOf<ActionCallback<Boolean>>()

    @JvmStatic
    val isConnected: Boolean
        get() = try {
            // A null network counts as disconnected, but an exception counts as connected.
            connectivityManager.activeNetworkInfo?.isConnected == true
        } catch (e: Exception) {
            Logger.log(e)
            true
        }

    @JvmStatic
    fun isWifi() = try {
        val info = connectivityManager.activeNetworkInfo
        info != null && info.type == ConnectivityManager.TYPE_WIFI && info.isConnected
    } catch (e: Exception) {
        false
    }

    @JvmStatic
    fun isWifiAvailable(): Boolean {
        //注册wifi状态接收器的情况下，这个方法只会调用一次，之后都会走维护的缓存变量
        if (cachedWifiState == null
                || !SystemUtil.isComponentEnabled(ServiceHub.getApplication(), ComponentName(ServiceHub.getApplication(), NetworkStateReceiver::class.java))) {
            cachedWifiState = isWifi()
        }
        // Non-null, because it was assigned above whenever it was null.
        return cachedWifiState!!
    }

    @JvmStatic
    fun is3G(): Boolean {
        try {
            // No active network, or a non-mobile one, falls through and returns false.
            connectivityManager.activeNetworkInfo?.let {
                if (it.type == ConnectivityManager.TYPE_MOBILE) {
                    val tm = ServiceHub.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val networkType = tm.networkType
                    // Called reflectively by name; a null result or any thrown exception ends in
                    // false.
                    val networkClass = Reflect.on(tm).call("getNetworkClass", networkType).get<Int?>()
                    Logger.debug("network class %s", networkClass)
                    // 2 is the hidden TelephonyManager.NETWORK_CLASS_3_G
                    return networkClass != null && networkClass == 2
                }
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return false
    }

    private val connectivityManager: ConnectivityManager
        get() {
            if (cachedConnectivityManager == null) {
                cachedConnectivityManager = ContextCompat.getSystemService(ServiceHub.getApplication(), ConnectivityManager::class.java)
            }
            return cachedConnectivityManager!!
        }

    @JvmStatic
    fun setWifiState(wifi: Boolean) {
        // The whole chain runs asynchronously, so the two assignments below happen before it
        // emits.
        Observable.create(NetworkNameSource)
                .delay(1L, TimeUnit.SECONDS)
                .filter(NonEmptyFilter)
                .doOnNext(NetworkNameSetter)
                .subscribeOn(Schedulers.io())
                .subscribe()

        cachedWifiState = wifi
        lastWifiName = ""
    }

    @JvmStatic
    fun addListener(listener: ActionCallback<Boolean>) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: ActionCallback<Boolean>) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun notifyListeners(wifi: Boolean) {
        // Callbacks run synchronously on the calling thread, in registration order, while the live
        // list is being iterated.
        Observable.fromIterable(listeners)
                .subscribe(Consumer<ActionCallback<Boolean>> { it.call(wifi) })
    }

    private object NonEmptyFilter : Predicate<String> {
        override fun test(name: String): Boolean {
            return name.isNotEmpty()
        }
    }

    private object NetworkNameSource : ObservableOnSubscribe<String> {
        /**
         * Emits the current networkName once, then completes.
         */
        override fun subscribe(emitter: ObservableEmitter<String>) {
            try {
                emitter.onNext(networkName)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    private object NetworkNameSetter : Consumer<String> {
        override fun accept(t: String?) {
            // The upstream NonEmptyFilter only passes non-empty strings, so t is non-null here.
            networkName = t!!
        }
    }

}
