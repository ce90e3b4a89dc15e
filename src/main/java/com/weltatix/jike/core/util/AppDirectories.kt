/*
 * Resolves the app's storage locations from the application that ServiceHub holds, using internal
 * storage whenever external storage is unavailable. Named sub-directories go through dir, which
 * runs mkdirs on every lookup, so each getter both returns its folder and makes sure it exists;
 * the result of mkdirs is not checked, so the File comes back even when creation fails.
 */
package com.weltatix.jike.core.util

import com.weltatix.jike.core.ServiceHub
import java.io.File

/**
 * The app's directories. Sub-directories are created on first use.
 */
object AppDirectories {

    /**
     * mkdirs also creates missing parents and does nothing for a folder that already exists, so
     * repeated calls are harmless.
     */
    private fun dir(parent: File, name: String): File = File(parent, name).apply { mkdirs() }

    @JvmStatic
    fun getCacheDir(): File = ServiceHub.application.cacheDir

    /**
     * App-specific external storage, or internal files when it is not mounted.
     */
    @JvmStatic
    fun getExternalDir(): File =
        ServiceHub.application.getExternalFilesDir(null) ?: ServiceHub.application.filesDir

    /**
     * externalCacheDir is null without usable external storage, and the internal cache is used
     * instead.
     */
    @JvmStatic
    fun getExternalCacheDir(): File =
        ServiceHub.application.externalCacheDir ?: ServiceHub.application.cacheDir

    @JvmStatic
    fun getDataDir(): File = ServiceHub.application.filesDir

    @JvmStatic
    fun getTempDir(): File = dir(getCacheDir(), "tmp")

    @JvmStatic
    fun getImageDir(): File = dir(getExternalDir(), "image")

    @JvmStatic
    fun getVideoCacheDir(): File = dir(getCacheDir(), "video")

    @JvmStatic
    fun getFlashScreenDir(): File = dir(getDataDir(), "flash_screen")

    /**
     * Where a database of this name lives (it may not exist yet).
     */
    @JvmStatic
    fun getDatabaseFile(name: String): File = ServiceHub.application.getDatabasePath(name)
}
