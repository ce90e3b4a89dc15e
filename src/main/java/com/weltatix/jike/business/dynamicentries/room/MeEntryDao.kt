/*
 * Room DAO for MeEntry: writes come from ModelWriter, and selectAll returns every stored row.
 */
package com.weltatix.jike.business.dynamicentries.room

import androidx.room.Dao
import androidx.room.Query
import com.weltatix.jike.data.server.meta.configs.MeEntry
import com.weltatix.jike.model.room.ModelWriter

@Dao
interface MeEntryDao : ModelWriter<MeEntry> {

    @Query("select * from MeEntry")
    fun selectAll(): List<MeEntry>
}
