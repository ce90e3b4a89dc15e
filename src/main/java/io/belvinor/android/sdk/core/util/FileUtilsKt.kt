/*
 * Ensures a path is a directory, deleting any plain file in its way, and builds child paths.
 */
package io.belvinor.android.sdk.core.util

import java.io.File

@Suppress("NOTHING_TO_INLINE")
inline fun File.mkdirsIfNeed() {
    if (exists() && !isDirectory) {
        deleteRecursively()
    }
    if (!exists()) {
        mkdirs()
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun File.child(name: String): File {
    return File(this, name)
}
