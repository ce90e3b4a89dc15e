/*
 * Stores search records: writes come from ModelWriter, while reads and deletes are filtered by a
 * type string and an only-mine flag.
 */
package com.weltatix.jike.business.search.history

import com.weltatix.jike.business.search.model.SearchRecord
import com.weltatix.jike.model.room.ModelWriter

interface SearchHistoryDao : ModelWriter<SearchRecord> {

    fun queryHistory(type: String, onlyMine: Boolean): MutableList<SearchRecord>

    fun deleteHistory(type: String, onlyMine: Boolean)

    fun clearHistory()
}
