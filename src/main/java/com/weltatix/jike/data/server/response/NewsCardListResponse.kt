/*
 * Subclass of TypeNeoListResponse with no additions, kept from code shrinking by @Keep.
 */
package com.weltatix.jike.data.server.response

import androidx.annotation.Keep

@Keep
class NewsCardListResponse : TypeNeoListResponse()
