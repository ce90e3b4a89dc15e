/*
 * Fetches the Me-page entry list from ConfigApi and passes it to DynamicEntryDatabase, which
 * merges it with stored click state and emits the stored rows. It also caches the single check-in
 * entry, both in memory and in the store service, and builds click-tracking events for either kind
 * of entry.
 */
package com.weltatix.jike.business.dynamicentries

import com.weltatix.jike.business.dynamicentries.room.DynamicEntryDatabase
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.data.server.meta.configs.CheckInEntry
import com.weltatix.jike.data.server.meta.configs.MeEntry
import com.weltatix.jike.model.api.ConfigApi
import io.reactivex.Observable

object DynamicEntryManager {

    /**
     * Read from the store once, when the object is first used; refreshCheckInEntry keeps this
     * field and the stored copy in step.
     */
    var checkInEntry: CheckInEntry? = ServiceHub.getStoreService().get("check_in_entry", CheckInEntry::class.java)

    @JvmStatic
    fun loadPageMeEntries(): Observable<List<MeEntry>> {
        return ConfigApi.getPageMeConfigs()
                .flatMap {
                    DynamicEntryDatabase.syncAndLoadEntries(it.pageMeEntries?.entries
                            ?: ArrayList())
                }
    }

    fun refreshCheckInEntry(updateCheckInEntry: () -> Unit) {
        // The callback runs twice: first on subscription, so callers can show the cached value,
        // and again after a result arrives. On error both the field and the store stay unchanged
        // and there is no second call.
        ConfigApi.getCheckInEntry()
                .doOnSubscribe { updateCheckInEntry() }
                .subscribe({
                    checkInEntry = it
                    // A null entry removes the stored key, so the next start loads no check-in
                    // entry.
                    if (it == null) {
                        ServiceHub.getStoreService().remove("check_in_entry")
                    } else {
                        ServiceHub.getStoreService().put("check_in_entry", checkInEntry)
                    }
                    updateCheckInEntry()
                }, { })
    }

    fun trackPageEntries(entries: List<MeEntry>, pageName: String) {
        // joinToString joins with ", ", so entries with urls a and b give "a, b"; a null url or
        // text becomes "null".
        trackEntryEvent(pageName, entries.joinToString { "${it.url}" }, entries.joinToString { "${it.text}" })
    }

    fun trackCheckInEntry(pageName: String) {
        checkInEntry?.let { trackEntryEvent(pageName, it.url, it.title) }
    }

    private fun trackEntryEvent(pageName: String, url: String, text: String) {
        ServiceHub.statService.trackClickArgs(PageTrack.of("dynamic_entry", pageName).addParams(mapOf("url" to url, "text" to text)))
    }

}
