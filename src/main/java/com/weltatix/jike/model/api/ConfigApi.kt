/*
 * Wraps the configuration and upgrade endpoints as Rx observables and keeps local state in step
 * with what the server returns. Most accessors go through getConfigs. It requests a list of named
 * config sections. Depending on which names were requested, it writes or clears entries in
 * ServiceHub.storeService and posts events on EventBusHelper before passing the Configs on.
 * checkUpgrade and prefetchDynamicConfig are separate flows: the first syncs stored upgrade info
 * and the downloaded package with the server's answer, and the second merges a server patch into
 * the dynamic config manifest.
 */
package com.weltatix.jike.model.api

import android.content.Context
import com.weltatix.jike.business.main.ui.model.SearchPlaceholderHolder
import com.weltatix.jike.business.main.ui.model.SearchPlaceholderWrapper
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.data.server.meta.configs.CheckInEntry
import com.weltatix.jike.data.server.meta.configs.Configs
import com.weltatix.jike.data.server.meta.configs.SearchSuggestionTopic
import com.weltatix.jike.data.server.meta.dynamicconfig.DcManifest
import com.weltatix.jike.data.server.meta.user.Industry
import com.weltatix.jike.data.server.response.ConfigsResponse
import com.weltatix.jike.data.server.response.UpgradeResponse
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.InstallSource
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.network.HttpFactory
import com.weltatix.jike.upgrade.UpgradeManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object ConfigApi {

    /**
     * Requests only the searchSuggestionWords section and passes on the topic list inside it.
     */
    @JvmStatic
    fun getSearchSuggestionWords(): Observable<List<SearchSuggestionTopic>> = getConfigs("searchSuggestionWords")
            .mapNonNull { it.searchSuggestionWords.topic }

    @JvmStatic
    fun getUserProfileIndustries(): Observable<List<Industry>> = getConfigs("userProfileIndustry")
            .mapNonNull { it.userProfileIndustry }

    /**
     * When canCheckUpgrade is true, no request is made and a locally built response with hasUpdate
     * false is emitted, so neither the file deletion nor the store updates below run.
     */
    @JvmStatic
    fun checkUpgrade(): Observable<UpgradeResponse> {
        if (canCheckUpgrade(ServiceHub.getApplication())) {
            val fake = UpgradeResponse()
            fake.hasUpdate = false
            return Observable.just(fake)
        }

        return HttpFactory
                .newRgHttp(UpgradeResponse::class.java)
                .addParam("rom", DeviceRom.getRomName())
                .request("/settings/checkUpdate")
                .subscribeOn(Schedulers.io())
                .map {
                    // Because of subscribeOn above, this runs on the io scheduler: when the server
                    // reports no update, any previously downloaded package at the upgrade path is
                    // deleted from disk.
                    if (!it.hasUpdate) {
                        File(UpgradeManager.getApkPath()).deleteRecursively()
                    }
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // After observeOn this runs on the main thread; no update clears both the
                    // stored info and the dialog flag, while an update stores the response under
                    // upgrade_app_info and leaves the dialog flag untouched.
                    if (!it.hasUpdate) {
                        ServiceHub.storeService.apply {
                            remove("upgrade_app_info")
                            remove("upgrade_app_show_dialog")
                        }
                    } else {
                        ServiceHub.storeService.put("upgrade_app_info", it)
                    }
                    it
                }
    }

    fun canCheckUpgrade(context: Context) = InstallSource.isGooglePlay(context)

    @JvmStatic
    fun getConfigs(vararg keys: String): Observable<Configs> {
        // The keys travel as one list parameter; for getPageMeConfigs that is [pageMeEntries,
        // availableEnvList], which also refreshes env_list below.
        val filters = listOf(*keys)
        return HttpFactory.newRgHttp(ConfigsResponse::class.java)
                .filter { true }
                .addParam("keys", filters)
                .fetch("/configs/appGet")
                .filter { it.data != null }
                .compose(RxUtil.unwrapData<Configs>())
                .map {
                    // Each side effect is guarded by the requested keys, so a section absent from
                    // the request never clears stored data; an empty activities list removes the
                    // stored entry instead of saving an empty one.
                    if (filters.contains("activityTabs")) {
                        if (it.activities.isEmpty()) {
                            ServiceHub.storeService.remove("activities")
                        } else {
                            ServiceHub.storeService.put("activities", JsonUtil.toJson(it.activities))
                        }
                        EventBusHelper.post(SearchPlaceholderHolder())
                    }
                    if (filters.contains("searchPlaceholder") && it.searchPlaceholder != null) {
                        EventBusHelper.post(SearchPlaceholderWrapper(it.searchPlaceholder))
                    }
                    if (filters.contains("availableEnvList")) {
                        if (it.availableEnvList != null) {
                            ServiceHub.storeService.put("env_list", it.availableEnvList)
                        } else {
                            ServiceHub.storeService.remove("env_list")
                        }
                    }
                    return@map it
                }
    }

    @JvmStatic
    fun prefetchDynamicConfig() {
        // The manifest is read once when this method is called; its version goes to
        // /manifests/getPatch and the returned DcManifest is handed to mergePatch.
        Observable.just(DcConfigManager.getManifest())
                .flatMap { manifest ->
                    HttpFactory
                            .newRgHttp(DcManifest::class.java)
                            .addParam("version", manifest.version)
                            .request("/manifests/getPatch")
                }
                .subscribe { patchManifest ->
                    DcConfigManager.mergePatch(patchManifest)
                }
    }

    @JvmStatic
    fun getPageMeConfigs(): Observable<Configs> = getConfigs("pageMeEntries", "availableEnvList")

    @JvmStatic
    fun getCheckInEntry(): Observable<CheckInEntry> = getConfigs("checkInEntrance").mapNonNull { it.checkInEntrance }
}
