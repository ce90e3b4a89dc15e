/*
 * Builds image URLs from a fixed static base path.
 */
package com.weltatix.jike.global

object ImageUrlBuilder {

    /**
     * ext defaults to png, so buildImageUrl("a") ends in a.png.
     */
    @JvmStatic
    fun buildImageUrl(filename: String, ext: String = "png"): String {
        return "https://static-assets.example/image/$filename.$ext"
    }
}
