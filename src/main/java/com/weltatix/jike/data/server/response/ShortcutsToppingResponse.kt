/*
 * Single-object response carrying one ShortcutsTopping; @Keep preserves it against code shrinking.
 */
package com.weltatix.jike.data.server.response

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.SingleResponse
import com.weltatix.jike.data.server.meta.ShortcutsTopping

@Keep
class ShortcutsToppingResponse : SingleResponse<ShortcutsTopping>()
