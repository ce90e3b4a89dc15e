/*
 * Groups picked media files into per-directory folders and feeds them, with extra synthetic
 * folders, to a RecyclerView through FolderAdapter. Callers stream files in with addMedia, then
 * call setImages once to build the final list; after that, loaded is true and later addMedia calls
 * are ignored. folderMap and mediaFolderList share the same PictureFolder objects, and videos also
 * collect into videoFolder.
 */
package com.weltatix.jike.business.picture.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.picture.adapter.FolderAdapter
import com.weltatix.jike.business.picture.model.MediaItem
import com.weltatix.jike.business.picture.model.PictureFolder
import com.weltatix.jike.core.util.SystemUtil
import java.io.File

class FolderListController(listFolderView: RecyclerView) {

    private val adapter = FolderAdapter()

    /**
     * Set by setImages; once true, new media is dropped and the folder list is no longer rebuilt.
     */
    private var loaded = false
    private val mediaFolderList: ArrayList<PictureFolder> = arrayListOf()
    /**
     * Keyed by the directory's absolute path, so each directory maps to exactly one folder.
     */
    private val folderMap: HashMap<String, PictureFolder> = hashMapOf()
    /**
     * Collects every video across directories; it only enters the list if it holds at least one
     * item.
     */
    private val videoFolder: PictureFolder = PictureFolder()

    val count get() = adapter.itemCount

    init {
        listFolderView.layoutManager = LinearLayoutManager(listFolderView.context)
        listFolderView.adapter = adapter
    }

    fun setOnFolderSelected(onFolderSelected: (PictureFolder, Boolean) -> Unit) {
        adapter.setOnSelect(onFolderSelected)
    }

    /**
     * A video lands in both videoFolder and its own directory's folder. A file with no parent
     * directory is skipped.
     */
    fun addMedia(file: File, mediaFile: MediaItem) {
        if (loaded) return
        val parentFile = file.parentFile ?: return
        if (mediaFile.isVideo) {
            videoFolder.items.add(mediaFile)
        }
        //如果缓存中没有这个目录，就新建一个
        val imageFolder = folderMap[parentFile.absolutePath] ?: (PictureFolder().apply {
            name = parentFile.name
            key = parentFile.absolutePath
            cover = mediaFile
            folderMap[key] = this
        })
        if (!mediaFolderList.contains(imageFolder)) {
            imageFolder.items = arrayListOf(mediaFile)
            mediaFolderList.add(imageFolder)
        } else {
            mediaFolderList[mediaFolderList.indexOf(imageFolder)].items
                .add(mediaFile)
        }

    }

    /**
     * Each step inserts at index 0, so the final order is Google Photos (if installed), all
     * pictures, videos (if any), then the directories in the order they were first seen.
     */
    fun setImages(images: List<MediaItem>) {
        if (!loaded) {
            addVideoFolder()
            // Built after addVideoFolder, so its cover is the first video when videos exist,
            // otherwise the first directory's cover.
            mediaFolderList.add(0, createAllFolder(images))
            if (SystemUtil.isPackageInstalled("com.google.android.apps.photos")) {
                mediaFolderList.add(0, createGooglePhotoFolder())
            }
        }
        adapter.setFolders(mediaFolderList)
        loaded = true
    }


    private fun createAllFolder(list: List<MediaItem>): PictureFolder {
        return PictureFolder().apply {
            name = "所有图片"
            key = "all"
            // Null when no media was added at all.
            cover = if (mediaFolderList.isNotEmpty()) mediaFolderList[0].cover else null
            items.addAll(list)
        }
    }

    private fun createGooglePhotoFolder(): PictureFolder {
        return PictureFolder().apply {
            name = "在 Google 相册中选择"
            key = "google_photo"
        }
    }


    /**
     * Uses the first collected video as the cover.
     */
    private fun addVideoFolder() {
        if (videoFolder.items.isEmpty()) return
        videoFolder.cover = videoFolder.items[0]
        videoFolder.key = "video"
        videoFolder.name = "视频相册"
        mediaFolderList.add(0, videoFolder)
    }
}
