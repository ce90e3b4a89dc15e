/*
 * Carries a single boolean flag, which is false unless set otherwise.
 */
package com.weltatix.jike.business.personal.domain

class PersonalFlag(val flag: Boolean = false)
