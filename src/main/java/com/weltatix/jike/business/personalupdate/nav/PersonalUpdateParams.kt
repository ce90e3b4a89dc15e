/*
 * Wraps a string-keyed HashMap of arbitrary values passed at construction.
 */
package com.weltatix.jike.business.personalupdate.nav

class PersonalUpdateParams(val params: HashMap<String, Any>) {

}
