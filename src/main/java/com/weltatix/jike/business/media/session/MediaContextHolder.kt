package com.weltatix.jike.business.media.session

import com.weltatix.jike.business.media.domain.MediaContext

/**
 * a holder to hold media context.
 */
class MediaContextHolder(val mediaContext: MediaContext)
