/*
 * Holds the PersonalUpdateType passed as page; no other state.
 */
package com.weltatix.jike.business.personalupdate.nav

class PersonalUpdateEvent(val page: PersonalUpdateType) {
}
