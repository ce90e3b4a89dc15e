/*
 * Contract for objects that carry shared analytics event parameters.
 */
package com.weltatix.jike.data.client.ability.event

interface EventPropertyHolder {
    /**  获取事件公共参数 */
    fun eventProperties(): Map<String, Any?>

    /**  增加事件公共参数 */
    fun putEventProperty(key: String, value: Any)
}
