/*
 * Parses the create-post intent once into a PostInput and exposes its fields. parseIntent first
 * takes text, then a link found in that text or passed as an extra. It then collects up to nine
 * image URIs, trying one local URI, then a local URI list, then cached file ids, in that order.
 * Only when none of these yields content does it attach a SendingOriginalPost. That post comes
 * from the intent or a saved draft, or is created fresh for a topic. prepareImages turns the URIs
 * into local file paths by downloading them, and it reports the start and end of that work through
 * its callback.
 */
package com.weltatix.jike.business.personalupdate.create.ui.input

import android.content.Intent
import android.net.Uri
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.create.ui.PostInput
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost
import com.weltatix.jike.business.web.hybrid.handler.SaveFileHandler
import com.weltatix.jike.glide.ImageUtil
import com.weltatix.jike.helper.RegexPatterns
import com.weltatix.jike.helper.ToastHelper
import io.belvinor.jellow.R
import io.reactivex.Observable
import java.io.File

class PostInputModel(intent: Intent) {

    /**
     * Properties are initialized in declaration order, so input must be parsed here before the
     * fields below read it.
     */
    private val input = parseIntent(intent)
    val text: String = input.text ?: ""
    val topicId: String? = input.topicId
    val sendingOriginalPost: SendingOriginalPost? get() = input.sendingOriginalPost
    val canHideOption: Boolean = input.canHideOption
    val link: String? = input.link
    /**
     * This is PostInput.isEmpty(), the same test that decides in parseIntent whether a
     * SendingOriginalPost is attached.
     */
    val imagesOnly: Boolean = input.isEmpty()
    val fromTopic: Boolean = input.pickTopic

    /**
     * With no original post, this yields false.
     */
    fun canHidePersonalUpdates() = input.sendingOriginalPost?.canHidePersonalUpdates() ?: false

    fun isHidePersonalUpdates() = input.sendingOriginalPost?.hidePersonalUpdates ?: false

    /**
     * With no URIs this returns null and never calls the callback. Otherwise callback(true) fires
     * at call time, before anyone subscribes. flatMap emits paths in download completion order,
     * and buffer(list.size) gathers them into one list, so three URIs give a single list of three
     * paths. On error a toast is shown and callback(false) is not called.
     */
    fun prepareImages(callback: (slow: Boolean) -> Unit): Observable<List<String>>? {
        return input.imageUris.takeIf { it.isNotEmpty() }?.let { list ->
            callback(true)
            Observable.fromIterable(list)
                .flatMap { uri -> ImageUtil.downloadFile(uri.toString()).map { it.absolutePath } }
                .buffer(list.size)
                .doOnError { ToastHelper.showFailToast(R.string.action_send) }
                .doOnComplete { callback(false) }
        }
    }

    companion object Factory {
        fun parseIntent(intent: Intent): PostInput {

            // 圈子话题 id
            val topicId = intent.getStringExtra("topicId")
            // 是否隐藏关注者动态选项
            val canHidePersonalUpdates = intent.getStringExtra("canHidePersonalUpdates")?.toBoolean() ?: false
            // 先获取 oneStepText
            var itemText: String = intent.getStringExtra("oneStepText") ?: (intent.getStringExtra("text") ?: "")
            // extract link
            var urls: String? = null
            if (itemText.isNotEmpty()) {
                val pattern = RegexPatterns.domainLinkPattern
                val matcher = pattern.matcher(itemText)
                // Only the first match is used. Once a link is found, the whole text is dropped,
                // not just the link.
                if (matcher.find()) {
                    urls = matcher.group()
                    itemText = ""
                }
            }
            // 通过 Extra 传 Link
            if (urls == null) urls = intent.getStringExtra("link")

            val imageUris = mutableListOf<Uri>()

            // A single local URI wins, and the list and fileIds extras are then ignored.
            val localImageUri = intent.getParcelableExtra<Uri?>("oneStepUrl")
            if (localImageUri != null) { // 本地图片 优先级最高
                imageUris.add(localImageUri)

            } else {
                val uriList = intent.getParcelableArrayListExtra<Uri>("oneStepUrls")
                val validUriList = uriList?.takeIf { it.isNotEmpty() }

                if (validUriList != null) {// 多张本地图片
                    // take(9) caps the list, so twelve URIs keep the first nine.
                    imageUris.addAll(validUriList.take(9))

                } else {
                    // 网络图片
                    intent.getStringExtra("fileIds")?.let { fileIds ->
                        val baseDir = File(SaveFileHandler.cacheDir, "")
                        // Ids are comma-split with empty parts dropped, so "a.jpg,,b.jpg" gives
                        // two files. Each file resolves under the cache directory and is kept only
                        // if its canonical path stays inside it. An id such as "../x" is therefore
                        // dropped.
                        fileIds.split(",")
                            .filter { it.isNotEmpty() }
                            .map { fileName -> File(SaveFileHandler.cacheDir, fileName) }
                            .filter { isInsideDir(baseDir, it) }
                            .map { file -> Uri.fromFile(file) }
                            .takeIf { it.isNotEmpty() }
                            ?.let { imageUris.addAll(it.take(9)) }
                    }
                }
            }

            val post = PostInput(topicId, itemText, urls, imageUris)
            // sendingOriginalPost stays null when text, a link or images were shared.
            if (post.isEmpty()) {
                // Without a topic, the post comes from the intent or else from a saved draft.
                if (topicId.isNullOrEmpty()) {

                    var sendingOriginalPost = intent.getParcelableExtra<SendingOriginalPost?>("sendingOriginalPost")
                    if (sendingOriginalPost == null) {
                        val loadSendingPost = SendingPostManager.loadSendingPost()
                        if (loadSendingPost != null) {
                            // fromDraft is set only when the draft actually supplied the post.
                            post.fromDraft = true
                            sendingOriginalPost = loadSendingPost
                        }
                    }
                    post.sendingOriginalPost = sendingOriginalPost

                } else {
                    // For a topic, a new post is created with a null first argument and the parsed
                    // canHidePersonalUpdates flag.
                    post.sendingOriginalPost = SendingOriginalPost(null, canHidePersonalUpdates)
                }
            }

            // pick_topic is read whatever content was found and defaults to false.
            post.pickTopic = intent.getBooleanExtra("pick_topic", false)
            return post
        }

        private fun isInsideDir(baseDir: File, file: File): Boolean {
            return try {
                val basePath = baseDir.canonicalPath
                // Appending the separator stops sibling paths from matching. With base
                // "/data/cache", the prefix "/data/cache/" rejects "/data/cache2/a".
                val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
                file.canonicalPath.startsWith(prefix)
            } catch (e: Exception) {
                // Any failure to resolve canonical paths excludes the file.
                false
            }
        }
    }


    // The names the create-post presenter uses.
    val isCanHideOption: Boolean
        get() = canHideOption
    val isFromTopic: Boolean
        get() = fromTopic
    val isImagesOnly: Boolean
        get() = imagesOnly

    fun loadImages(callback: (slow: Boolean) -> Unit): Observable<List<String>>? = prepareImages(callback)
}
