/*
 * Builds a fixed list of seven sample Picture objects for debug screens. Each one is constructed
 * from two URL strings and given an explicit width and height. A new ArrayList is built on every
 * call, so a caller can change the result without affecting later calls. The sizes cover ordinary
 * portrait, very tall and landscape shapes, and only the last picture sets cropper positions.
 */
package com.weltatix.jike.business.debug.domain

import com.weltatix.jike.data.server.meta.Picture

object DebugPictures {
    /**
     * Returns the pictures in insertion order: p1 first, then p11 through p16.
     */
    fun getSamplePictures(): List<Picture> {
        val pictures = ArrayList<Picture>()

        val p1 = Picture("https://cdn.photo-host.example/FjGYGP29KcGCCxRwzmetd5pz1Pt8.webp?imageMogr2/auto-orient/format/jpeg/thumbnail/1396440@", "https://cdn.photo-host.example/FjGYGP29KcGCCxRwzmetd5pz1Pt8.webp?imageMogr2/auto-orient/format/jpeg/thumbnail/1000x2000%3E/quality/70/interlace/1")
        p1.height = 1293
        p1.width = 1080
        pictures.add(p1)

        val p11 = Picture("https://cdn.photo-host.example/FsfnjvN4Y9iHZ_eAqdsOIUFAj8p_.jpg?imageMogr2/auto-orient/thumbnail/1785030@", "https://cdn.photo-host.example/FsfnjvN4Y9iHZ_eAqdsOIUFAj8p_.jpg?imageMogr2/auto-orient/crop/!x1725a0a0")
        // Height 2587 over width 690 is about 3.75, so this is a long vertical image.
        p11.height = 2587
        p11.width = 690
        pictures.add(p11)

        val p12 = Picture("https://cdn.photo-host.example/Frw4SmvSRtFE0dy5_ZHNH6U4d17L.jpg?imageMogr2/auto-orient/thumbnail/1366640@", "https://cdn.photo-host.example/Frw4SmvSRtFE0dy5_ZHNH6U4d17L.jpg?imageMogr2/auto-orient/crop/!x1100a0a0")
        p12.height = 3106
        p12.width = 440
        pictures.add(p12)

        val p13 = Picture("https://cdn.photo-host.example/FtU8-25uPr_usZyMZ2jyH18SV3GX.jpg?imageMogr2/auto-orient/thumbnail/3984380@", "https://cdn.photo-host.example/FtU8-25uPr_usZyMZ2jyH18SV3GX.jpg?imageMogr2/auto-orient/crop/!x1025a0a0")
        // 9718 / 410 is about 23.7, the most extreme height-to-width ratio in the list.
        p13.height = 9718
        p13.width = 410
        pictures.add(p13)

        val p14 = Picture("https://cdn.photo-host.example/FoE9TRWkxVeIsYPQwiwZlk_731qA.jpeg?imageMogr2/auto-orient/thumbnail/1632960@", "https://cdn.photo-host.example/FoE9TRWkxVeIsYPQwiwZlk_731qA.jpeg?imageMogr2/auto-orient/thumbnail/1000x2000%3E/quality/70/interlace/1")
        p14.height = 1512
        p14.width = 1080
        pictures.add(p14)

        val p15 = Picture("https://cdn.photo-host.example/Fm9dSrzsCNLJq135SycB6-0hWGW0.jpg?imageMogr2/auto-orient/thumbnail/3373500@", "https://cdn.photo-host.example/Fm9dSrzsCNLJq135SycB6-0hWGW0.jpg?imageMogr2/auto-orient/thumbnail/1000x2000%3E/quality/70/interlace/1")
        // This is the only landscape sample: width 2249 is greater than height 1500, a ratio of
        // 1.5.
        p15.height = 1500
        p15.width = 2249
        pictures.add(p15)

        val p16 = Picture("https://cdn.photo-host.example/FkDATgiyB7Vjhv2gV1OMK8WZgfO9.jpg?imageMogr2/auto-orient/thumbnail/846630@", "https://cdn.photo-host.example/FkDATgiyB7Vjhv2gV1OMK8WZgfO9.jpg?imageMogr2/auto-orient/thumbnail/1500x2000%3E/interlace/1")
        p16.height = 1227
        p16.width = 690
        // No other picture in the list sets cropperPosX or cropperPosY.
        p16.cropperPosX = 0.5f
        p16.cropperPosY = 0.4f
        pictures.add(p16)

        return pictures
    }
}
