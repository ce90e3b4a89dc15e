/*
 * List response of BasePortraitCard items, preserved from code shrinking by @Keep.
 */
package com.weltatix.jike.data.server.response.user

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.ListResponse
import com.weltatix.jike.data.server.meta.personal.BasePortraitCard

@Keep
class PortraitCardResponse : ListResponse<BasePortraitCard>()
