/*
 * List response of TextNeo items, kept intact under code shrinking by @Keep.
 */
package com.weltatix.jike.data.server.response

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.ListResponse
import com.weltatix.jike.data.server.meta.TextNeo

@Keep
class TextNeoListResponse : ListResponse<TextNeo>()
