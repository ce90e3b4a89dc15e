/*
 * Wraps a single read-only Boolean flag.
 */
package com.weltatix.jike.business.me

class FlagHolder(val enabled: Boolean)
