/*
 * A response whose single payload is a Footprint, through SingleResponse's type parameter.
 */
package com.weltatix.jike.business.map.data

import androidx.annotation.Keep
import com.weltatix.jike.core.domain.SingleResponse

@Keep
class FootprintResponse : SingleResponse<Footprint>()
