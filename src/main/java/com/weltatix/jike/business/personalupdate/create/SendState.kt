/*
 * States of a pending post, from draft through sending to success or error.
 */
package com.weltatix.jike.business.personalupdate.create

enum class SendState {
    DRAFT, START, SUCCESS, ERROR
}
