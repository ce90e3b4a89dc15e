/*
 * Bundles the captured card bitmap with its share title and provider.
 */
package com.weltatix.jike.business.sso.share.wmp

import android.graphics.Bitmap
import com.weltatix.jike.data.client.ability.WmpProvider

class ShareContent(val thumbBmp: Bitmap, val title: String, val shareable: WmpProvider)
