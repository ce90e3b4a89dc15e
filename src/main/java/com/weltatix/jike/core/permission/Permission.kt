/*
 * Holds one permission's outcome: whether it was granted and whether a rationale should be shown.
 */
package com.weltatix.jike.core.permission

data class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)
