/*
 * Response type listing AvatarGreet items; @Keep stops code shrinking from removing or renaming
 * it.
 */
package com.weltatix.jike.data.server.response

import androidx.annotation.Keep

import com.weltatix.jike.core.domain.ListResponse
import com.weltatix.jike.data.server.meta.personal.AvatarGreet

@Keep
class AvatarGreetResponse : ListResponse<AvatarGreet>()
