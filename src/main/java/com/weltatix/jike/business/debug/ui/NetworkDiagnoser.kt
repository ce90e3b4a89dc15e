/*
 * Collects network diagnostics as text lines passed to a caller-supplied callback. runDiagnosis
 * builds one lazy Observable that runs five stages strictly one after another through concat:
 * public IP and carrier lookup, remote DNS resolution with a ping of each returned address, pings
 * of fixed domains, local resolution and pinging of each host in cdnHosts, and finally location.
 * Progress is reported as a side effect of doOnNext and doOnSubscribe, while ping summaries also
 * flow downstream. diagnose writes app, device, connectivity and error details to the same kind of
 * callback.
 */
package com.weltatix.jike.business.debug.ui

import android.os.Build
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.data.server.response.dianose.DiagnoseIpResponse
import com.weltatix.jike.helper.DeviceIds
import com.weltatix.jike.network.RequestFactory
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale

object NetworkDiagnoser {

    /**
     * Names pinged directly in the third stage, with no prior resolution.
     */
    private val domains = listOf("weibo.com", "taobao.com")
    /**
     * Each name is resolved on the device and every resulting address is pinged in the fourth
     * stage.
     */
    private val cdnHosts = listOf("app.service.example", "videocdn.service.example", "cdn.service.example")
    private val hostPattern = Regex("[A-Za-z0-9:][A-Za-z0-9.:-]*")

    /**
     * Because concat subscribes to the next source only after the previous one completes, any
     * error that a stage does not turn into a value ends the whole chain, and the later stages
     * never run.
     */
    fun runDiagnosis(callback: (String) -> Unit): Observable<String> {
        return Observable.concat(
                mutableListOf(// get ip
                        RequestFactory.legacyRequest(DiagnoseIpResponse::class.java)
                                .addParam("format", "json")
                                .request(System.getProperty("jellow.server", "https://api.ipify.org"))
                                .doOnNext(Consumer { logLocalIp(callback, it) })
                                // get local ip info
                                .flatMap(Function { buildIpLookup(it) })
                                .map(Function { it2 -> String(it2, Charsets.UTF_8) })
                                .doOnNext(Consumer { logCarrier(callback, it) }),

                        // get remote dns
                        RequestFactory.legacyRequest(ByteArray::class.java)
                                .request(System.getProperty("jellow.server", "http://119.29.29.29") + "/d?dn=app.service.example")
                                .map(Function { it2 -> String(it2, Charsets.UTF_8) })
                                .onErrorReturn(Function {
                                    // A failed lookup becomes "", so this stage completes instead
                                    // of failing; "".split(";") yields one empty entry, and ping
                                    // of an empty host completes without emitting, so nothing
                                    // further is logged.
                                    logDnsError(callback, it)
                                    ""
                                })
                                .doOnSubscribe(Consumer { logDnspodStart(callback, it) })
                                .flatMap(Function { it2 ->
                                    Observable.fromIterable(it2.split(";"))
                                })
                                .flatMap(Function { ping(it).doOnNext(Consumer { callback(it) }) }),

                        Observable.fromIterable(domains)
                                .doOnSubscribe(Consumer { logStart(callback, it) })
                                .flatMap(Function { ping(it).doOnNext(Consumer { callback(it) }) }),
                        Observable.fromIterable(cdnHosts)
                                .concatMap(Function { url ->
                                    return@Function Observable.create(ObservableOnSubscribe<String> {
                                        // The lookup blocks, so it is wrapped in create and moved
                                        // to the IO thread by the compose call below.
                                        try {
                                            InetAddress.getAllByName(url).forEach {
                                                it1 ->
                                                run {
                                                    it.onNext(it1.toString())
                                                }
                                            }
                                            it.onComplete()
                                        } catch (e: UnknownHostException) {
                                            // An unresolvable host errors this stream; concatMap
                                            // and concat pass the error on, so the remaining hosts
                                            // and the location stage are skipped.
                                            it.onError(e)
                                        }
                                    })
                                            .compose(RxUtils.ioThreadTransformer())
                                            .doOnSubscribe(Consumer { callback("\n远程服务器: $url") })
                                            .map(Function {
                                                it.replace("$url/", "")
                                            })
                                            .flatMap(Function {
                                                ping(it).doOnNext(Consumer { callback("解析 DNS 结果: $it") })
                                            })
                                }),
                        ServiceHub.locationService.getLocation(false)
                                .map(Function { "经纬度: ${it.longitude} ${it.latitude} ${it.coordType}" })
                                .onErrorReturn {
                                    "获取经纬度失败，原因：无定位权限" //Location permission missing
                                }
                                .doOnNext(Consumer {
                                    // The onErrorReturn above means a failed location lookup never
                                    // fails the chain; it just logs the fallback text.
                                    callback("\n")
                                    callback(it)
                                })
                )
        ).doOnError(Consumer {
            logFailure(callback, it)
        })
    }


    /**
     * Runs synchronously and writes app info, then network state, then the error details, in that
     * order.
     */
    fun diagnose(callback: (String) -> Unit, page: String?, message: String) {
        logAppInfo(callback)
        logNetworkState(callback)
        logError(callback, page, message)
    }


    //region private
    private fun logAppInfo(callback: (String) -> Unit) {
        callback("\n应用名称: ${ServiceHub.application.getString(R.string.app_name)}")
        // A fixed locale keeps the %d and other formatting independent of the device language.
        callback(String.format(
                Locale.CHINA,
                "应用版本: %s(%d)\n生产商: %s\n手机型号: %s\n系统版本: %s\n时间: %s\nimei: %s",
                "8.0.0",
                871,
                Build.BRAND,
                Build.MODEL,
                Build.VERSION.RELEASE,
                DateFormatUtils.formatPattern(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"),
                DeviceIds.getDeviceId()
        ))
    }

    private fun logNetworkState(callback: (String) -> Unit) {
        val connected = ServiceHub.networkService.isConnected
        callback("\n当前是否联网: $connected")
        // The connection type is only reported when connected.
        if (!connected) {
            return
        }
        val isWifi = ServiceHub.networkService.isWifi
        callback("当前联网类型: ${if (isWifi) "WIFI" else "数据流量"}")
    }

    private fun logError(callback: (String) -> Unit, page: String?, message: String) {
        // The page line is optional; the header and message are always written.
        if (page != null) {
            callback("\n发送错误在: [$page] 页面")
        }
        callback("\n错误堆栈信息: ")
        callback(message)
    }

    private fun logLocalIp(callback: (String) -> Unit, it: DiagnoseIpResponse) {
        callback("\n")
        // A null or empty IP logs an error, but the chain still continues to the carrier lookup.
        if (it.ip.isNullOrEmpty()) {
            callback("ERROR: 获取本地 IP DNS 失败")
        } else {
            callback("localIp: ${it.ip}")
        }
    }

    /**
     * With no IP the request goes to the base URL plus "/"; any request error becomes an empty
     * byte array, which decodes to "" and makes logCarrier report failure.
     */
    private fun buildIpLookup(it: DiagnoseIpResponse): Observable<ByteArray> {
        return RequestFactory.legacyRequest(ByteArray::class.java)
                .request(System.getProperty("jellow.server", "http://freeapi.ipip.net") + "/${if (it.ip.isNullOrEmpty()) "" else it.ip}")
                .onErrorReturn { byteArrayOf() }
    }

    private fun logCarrier(callback: (String) -> Unit, it: String?) {
        if (it.isNullOrEmpty()) {
            callback("ERROR: 获取运营商信息失败")
        } else {
            callback("运营商: $it\n")
        }
    }

    private fun logDnsError(callback: (String) -> Unit, it: Throwable) {
        callback("\nERROR: 获取远程服务器 DNS 失败")
    }

    private fun logDnspodStart(callback: (String) -> Unit, it: Disposable) {
        callback("Dnspod 结果: ")
    }

    /**
     * Emits at most one summary line per host: shell output containing "timeout" maps to TIMEOUT,
     * empty output to the unknown-host text, and anything else to SUCCESS.
     */
    private fun ping(host: String): Observable<String> {
        return Observable.create(
                ObservableOnSubscribe<String> {
                    val target = host.trim()
                    // This checks the untrimmed host, so a whitespace-only host trims to "", fails
                    // the pattern and emits "", which becomes the unknown-host result.
                    if (host.isEmpty()) {
                        it.onComplete()
                    } else if (!hostPattern.matches(target)) {
                        it.onNext("")
                        it.onComplete()
                    } else {
                        try {
                            // Exceptions from the shell call are forwarded as errors, which end
                            // the enclosing stage and therefore the diagnosis.
                            it.onNext(DeviceRom.execShellCommand("ping -c 2 $target"))
                            it.onComplete()
                        } catch (e: Exception) {
                            it.onError(e)
                        }
                    }
                }
        )
                .map(Function {
                    if (it.contains("timeout")) {
                        return@Function "timeout"
                    }
                    if (it.isEmpty()) {
                        return@Function "unknown host or network error"
                    }
                    return@Function "success"
                })
                .compose(RxUtils.ioThreadTransformer())
                .map(Function { "Ping: [ $host ] [ ${it.toUpperCase()} ]" })
    }

    /**
     * Emits an empty line as a separator when the domain pings start.
     */
    private fun logStart(callback: (String) -> Unit, it: Disposable) {
        callback("")
    }


    /**
     * Called through doOnError for whichever stage failed first; a throwable without a message
     * prints "null".
     */
    private fun logFailure(callback: (String) -> Unit, it: Throwable) {
        callback("\n诊断出错:\n ${it.message}")
    }
    //endregion

}// object end
