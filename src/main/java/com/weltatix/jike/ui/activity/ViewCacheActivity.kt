/*
 * Fixes the generic activity base's type parameter to ClientItem.
 */
package com.weltatix.jike.ui.activity

import com.weltatix.jike.data.client.ClientItem

abstract class ViewCacheActivity : RgGenericActivity<ClientItem>()
