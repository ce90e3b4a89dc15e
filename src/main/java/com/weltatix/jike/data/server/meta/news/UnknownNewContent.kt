package com.weltatix.jike.data.server.meta.news

import androidx.annotation.Keep

/**
 * A news item of a type this client does not know.
 */
@Keep
class UnknownNewContent : NewsContent()
