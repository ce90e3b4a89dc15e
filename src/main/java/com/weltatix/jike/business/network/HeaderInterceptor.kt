/*
 * Fills socket handshake headers from the HTTP request parameters plus the access token. Response
 * headers are ignored, and one shared instance serves every caller.
 */
package com.weltatix.jike.business.network

import com.weltatix.jike.network.JikeRequest
import com.weltatix.jike.network.token.TokenStore
import com.weltatix.jike.socket.HeaderListener

/**
 * Gives the socket handshakes the headers of the app's HTTP requests: the common headers and the
 * current access token.
 */
class HeaderInterceptor private constructor() : HeaderListener {

    override fun onRequestHeaders(headers: MutableMap<String, MutableList<String>>) {
        // Each parameter becomes a one-element list and replaces any value already under that
        // name.
        JikeRequest.buildParams().forEach { (name, value) -> headers[name] = mutableListOf(value) }
        val accessToken = TokenStore.accessToken
        // An empty token adds no token header.
        if (accessToken.isNotEmpty()) {
            headers["x-jike-access-token"] = mutableListOf(accessToken)
        }
    }

    override fun onResponseHeaders(headers: MutableMap<String, MutableList<String>>) {
    }

    companion object {
        @JvmStatic
        val instance = HeaderInterceptor()
    }
}
