/*
 * Writes MediaContext models through the ModelWriter contract.
 */
package com.weltatix.jike.business.media.dao

import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.model.room.ModelWriter

interface MediaContextRepository : ModelWriter<MediaContext>
