/*
 * track reports one item at a time. It wraps the item in a one-element list of ReadEvent.start
 * events and sends that list through ReadTrackApi.trackMarkRead.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.data.client.ReadEvent
import com.weltatix.jike.data.client.ability.ReadTrackItem
import io.reactivex.Observable

/**
 * Tracking of feed items: an item that was shown is reported through the read-track events.
 */
object TypeNeoApi {

    @JvmStatic
    fun track(item: ReadTrackItem): Observable<SuccessResponse> {
        return ReadTrackApi.trackMarkRead(listOf(ReadEvent.start(item)))
    }
}
