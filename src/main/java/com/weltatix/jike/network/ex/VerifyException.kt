/*
 * Network exception with a verification flag that only this class can set.
 */
package com.weltatix.jike.network.ex

class VerifyException protected constructor() : NetworkException(null as String?) {

    var verifyRequired: Boolean = false
        private set
}
