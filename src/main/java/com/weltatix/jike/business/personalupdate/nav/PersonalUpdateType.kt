/*
 * Enumerates three update kinds: STORY, POST and NOTIFICATION, in that order.
 */
package com.weltatix.jike.business.personalupdate.nav

enum class PersonalUpdateType {
    STORY,
    POST,
    NOTIFICATION
}
