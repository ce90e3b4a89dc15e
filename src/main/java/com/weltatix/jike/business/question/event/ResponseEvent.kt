/*
 * Event wrapping a single server response of any payload type.
 */
package com.weltatix.jike.business.question.event

import com.weltatix.jike.core.domain.SingleResponse

class ResponseEvent(val response: SingleResponse<*>)
