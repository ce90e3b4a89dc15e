/*
 * Declares an empty class with no members, fields or behaviour.
 */
package com.weltatix.jike.business.personalupdate.nav

class PersonalUpdateNavigator {
}
