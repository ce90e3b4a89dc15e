package com.weltatix.jike.business.core.viewholder

/**
 * The name the feed cards use for the exposure-tracking view holder.
 */
typealias RgViewHolder<T> = ExposureViewHolder<T>
