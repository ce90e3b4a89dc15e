/*
 * Holds a title, name and code for one country list item.
 */
package com.weltatix.jike.business.login.domain

import com.weltatix.jike.data.client.ClientItem

class CountryCode(val title: String, val name: String, val code: String) : ClientItem() {
    companion object
}
