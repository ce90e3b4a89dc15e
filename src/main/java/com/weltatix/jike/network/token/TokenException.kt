/*
 * Server error used to log token failures.
 */
package com.weltatix.jike.network.token

import com.weltatix.jike.network.ex.ServerException

class TokenException(message: String) : ServerException(message)
