/*
 * Collects the fields of a post draft into one shared request map and turns each change into a
 * request for topic and location suggestions. Each update method writes or removes one key in
 * params and, when the map changed, schedules a fetch: content edits wait two seconds, and any
 * other change fetches at once. A fetch adds coordinates and the device time zone to a copy of
 * params and calls the draft-suggestion API. Topics and POIs are passed to the callbacks and
 * view-tracked only when they differ from the last ones reported. A new schedule or fetch disposes
 * the pending one, so only the latest request delivers results.
 */
package com.weltatix.jike.business.personalupdate.create

import androidx.lifecycle.LifecycleOwner
import androidx.exifinterface.media.ExifInterface
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.PostApi
import com.weltatix.jike.core.json.JsonUtil
import io.belvinor.android.sdk.collection.contentEquals
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class CreatePostPresenter(
    private val lifecycleOwner: LifecycleOwner,
    private val pageName: () -> String
) {
    /**
     * Request body shared by every update method and copied by each fetch; it is public, so other
     * code can also change it.
     */
    val params = mutableMapOf<String, Any>()
    /**
     * Per-picture entries keyed by local path; params["pictures"] holds this map's live values
     * view, so changes made here show up in params.
     */
    private val pictureParams = mutableMapOf<String, MutableMap<String, Any>>()
    private var scheduledDisposable: Disposable? = null
    private var suggestionDisposable: Disposable? = null
    private var topics: List<Topic>? = null
    private var pois: List<Poi>? = null

    var onTopicsChanged: ((List<Topic>) -> Unit)? = null

    var onPoisChanged: ((List<Poi>) -> Unit)? = null

    fun updateContent(content: String?) {
        // putOrRemove returns true for any non-empty text, even if it is unchanged, so every
        // keystroke restarts the timer. Clearing content that was set removes the key and fetches
        // at once.
        if (params.putOrRemove("content", content?.takeIf(String::isNotEmpty))) {
            scheduleSuggestions(!content.isNullOrEmpty())
        }
    }

    private fun scheduleSuggestions(delay: Boolean) {
        // Cancels a pending delayed fetch so a burst of edits leads to one request, two seconds
        // after the last edit.
        scheduledDisposable?.dispose()
        scheduledDisposable = null
        if (delay) {
            scheduledDisposable = Observable.just(Any())
                    .delay(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .bindLifecycle(lifecycleOwner)
                    .subscribe { fetchSuggestions() }
        } else {
            fetchSuggestions()
        }
    }

    fun updatePoi(poi: Poi?) {
        // Poi.NONE counts as no selection and removes the key.
        if (params.putOrRemove("poi", poi.takeIf { it != Poi.NONE })) {
            scheduleSuggestions(false)
        }
    }

    fun updateTopic(topic: Topic?) {
        if (params.putOrRemove("submitToTopic", topic.takeIf { it != Topic.NONE })) {
            scheduleSuggestions(false)
        }
    }

    fun updatePictures(images: List<String>) {
        // Rebuilt from scratch, so pictures dropped from the list also lose any key attached
        // earlier.
        pictureParams.clear()
        for (url in images) {
            val meta: Map<String, Any> = url.buildPictureMeta()
            // A picture with no readable time and no EXIF location gets an entry with no metaData
            // field.
            val metaData: Map<String, Any>? = if (meta.isNotEmpty()) meta else null
            val item = mutableMapOf<String, Any>()
            metaData?.let { item["metaData"] = it }
            pictureParams[url] = item
        }
        // An empty list removes "pictures" from params, and this returns true only if pictures
        // were set before.
        if (params.putOrRemove("pictures", pictureParams.values.takeIf { it.isNotEmpty() })) {
            scheduleSuggestions(false)
        }
    }

    fun attachPictureKeys(urlKeyMap: Map<String, String>) {
        // Sets "key" in place on the shared entries, so params sees it without a new put; URLs
        // missing from urlKeyMap are left without a key.
        for ((url, item) in pictureParams) {
            urlKeyMap[url]?.let { item["key"] = it }
        }
        // Fetches even when no URL matched.
        scheduleSuggestions(false)
    }

    private fun String.buildPictureMeta(): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        val file = File(this)
        val dateTaken = file.lastModified()
        // File.lastModified returns 0 for a missing file, so no time is sent then.
        if (dateTaken > 0) {
            result["time"] = dateTaken
        }
        try {
            // latLong is null when the image has no GPS tags; read errors are ignored and only
            // drop the GPS field.
            ExifInterface(this@buildPictureMeta).latLong?.let {
                result["GPS"] = mapOf(
                    "lat" to it[0].toString(),
                    "lng" to it[1].toString(),
                    "coordType" to "WGS84"
                )
            }
        } catch (ignore: Exception) {
        }
        return result
    }

    fun updateVideo(pathAndKey: Pair<String?, String?>) {
        // With no path the video key is removed; with a path the entry is {isPresent: true} plus
        // "key" when the second value is non-null.
        if (params.putOrRemove("video", pathAndKey.takeIf { pathAndKey.first != null }?.run {
            hashMapOf<String, Any>("isPresent" to true).apply {
                second?.let { put("key", it) }
            }
        })) {
            scheduleSuggestions(false)
        }
    }

    fun updateLinkInfo(linkInfo: LinkInfo) {
        if (params.putOrRemove("linkInfo", linkInfo.takeIf { it != LinkInfo.NONE })) {
            scheduleSuggestions(false)
        }
    }

    fun refresh() {
        fetchSuggestions()
    }

    private fun fetchSuggestions() {
        suggestionDisposable?.dispose()
        suggestionDisposable = null

        // Gets location params first and builds the suggestion request from them, so the draft is
        // read when that result arrives, not when the fetch starts.
        suggestionDisposable = PostApi.getLocationParams(false)
                .flatMap { coordParams ->
                    HashMap(params).also { rawParams ->
                        coordParams.takeIf(Map<*, *>::isNotEmpty)?.let { rawParams["coord"] = it }
                        // Sent only when the default time zone has a non-empty id.
                        val localTimezone = TimeZone.getDefault().id
                        if (localTimezone.isNotEmpty()) {
                            rawParams["localTimezone"] = localTimezone
                        }
                    }.let {
                        PostApi.createDraftSuggestions(it)
                    }
                }
                .bindLifecycle(lifecycleOwner)
                .subscribe({ response ->
                    // only report lists whose content differs from the previous one
                    response.topics.takeUnless { topics?.contentEquals(it) == true }
                            ?.also {
                                // topics starts as null, so the first response is always reported,
                                // even when its list is empty.
                                topics = it
                                onTopicsChanged?.invoke(it)
                                if (it.isNotEmpty()) {
                                    ServiceHub.statService.trackViewArgs(
                                            PageTrack.of("post_tag_recommend", pageName())
                                                    .addParams(mapOf(
                                                            "content_id" to JsonUtil.toJson(it.map { t -> t.id }),
                                                            "source" to JsonUtil.toJson(it.map(Topic::source)),
                                                            "content_type" to "TOPIC"
                                                    ))
                                    )
                                }
                            }
                    // POIs are compared and reported separately from topics, so one list can
                    // change while the other does not.
                    response.pois.takeUnless { pois?.contentEquals(it) == true }
                            ?.also {
                                pois = it
                                onPoisChanged?.invoke(it)
                                if (it.isNotEmpty()) {
                                    ServiceHub.statService.trackViewArgs(
                                            PageTrack.of("post_tag_recommend", pageName())
                                                    .addParam("content_type" to "LOCATION")
                                    )
                                }
                            }
                }, { })
    }

    // returns whether the map was changed
    private fun MutableMap<String, Any>.putOrRemove(key: String, value: Any?): Boolean {
        // Putting counts as a change even if the same value was already stored; removing counts
        // only if the key existed.
        return if (value != null) {
            this[key] = value
            true
        } else {
            remove(key) != null
        }
    }

    companion object


    // The names the create-post presenter uses.
    @JvmName("applyOnTopicsChanged")
    fun setOnTopicsChanged(callback: (List<Topic>) -> Unit) {
        // Same effect as assigning onTopicsChanged; the JvmName gives the setter a separate JVM
        // name.
        onTopicsChanged = callback
    }

    @JvmName("applyOnPoisChanged")
    fun setOnPoisChanged(callback: (List<Poi>) -> Unit) {
        onPoisChanged = callback
    }

    @JvmName("paramsMap")
    fun getParams(): MutableMap<String, Any> = params
}
