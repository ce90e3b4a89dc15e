/*
 * Contract for objects that can supply a string identifier.
 */
package com.weltatix.jike.data.client.ability

interface WmpProvider {
    fun wmpId(): String
}
