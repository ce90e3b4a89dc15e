/*
 * Turns read events into tracking events and sends them all in one MiscApi.trackEvents call. Valid
 * entries are mapped to "MARK_READ" events carrying the entry's map and the user's track tags.
 * After each response a flag is recorded per event.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.data.client.ReadEvent
import com.weltatix.jike.global.UserManager
import io.reactivex.Observable

object ReadTrackApi {
    /**
     * Sends one MARK_READ event per valid entry in a single request; empty when no entry is valid.
     */
    @JvmStatic
    fun trackMarkRead(readList: List<ReadEvent>): Observable<SuccessResponse> {
        readList.asSequence()
                .filter { it.isValid }
                .map { RgTrackEvent.event("MARK_READ").properties(it.toMap()).properties(UserManager.getInstance().getTrackTags()) }
                .toList()
                .let { if (it.isEmpty()) null else it }
                ?.let { events ->
                    return MiscApi.trackEvents(*events.toTypedArray())
                            .doOnNext {
                                // This runs on each emitted response and records one flag per
                                // event, labelled with the event's "type" property.
                                for (event in events) {
                                    ServiceHub.statService.trackFlag("MARK READ [" + event.properties["type"] + "] params: " + event.properties, true)
                                }
                            }
                }
        return Observable.empty()
    }
}
