package com.weltatix.jike.ui.image

/**
 * The avatar options under the name most callers use: AvatarOption.newBuilder() / newOpt().
 */
typealias AvatarOption = ImageOptions
