package com.weltatix.jike.business.personalupdate.event

/**
 * Tells the following-updates feed that its list changed and should be loaded again.
 */
class PersonalUpdateChangeEvent
