/*
 * Wraps a list of media cards in a single object.
 */
package com.weltatix.jike.business.media.card

import com.weltatix.jike.business.media.domain.MediaCard

class MediaCardList(val items: List<MediaCard>)
