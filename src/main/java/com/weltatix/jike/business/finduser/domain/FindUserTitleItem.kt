/*
 * List item that holds a section title and uses that title as its id.
 */
package com.weltatix.jike.business.finduser.domain

import com.weltatix.jike.data.client.ClientItem

class FindUserTitleItem(val title: String) : ClientItem() {
    override fun id() = title
}
