/*
 * Builds avatar image options from the defaults, turning the divider and placeholder both off for
 * a hidden avatar and both on otherwise.
 */
package com.weltatix.jike.business.chat.ui.messagelist

import com.weltatix.jike.ui.image.ImageOptions

object AvatarOptionFactory {

    /**
     *  根据 [isHidden] 生成头像参数
     */
    fun createAvatarOption(isHidden: Boolean): ImageOptions {
        val avatarOption = ImageOptions.buildDefault()
        if (isHidden) {
            avatarOption.showDivider = false
            avatarOption.showPlaceholder = false
        } else {
            avatarOption.showDivider = true
            avatarOption.showPlaceholder = true
        }
        return avatarOption
    }
}
