package com.weltatix.jike.glide.request

/**
 * The image request entry under the name the picture screens use: RgGlide.with(context),
 * RgGlide.clearTarget(context, target).
 */
typealias RgGlide = RgGlideRequests
