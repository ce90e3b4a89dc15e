/*
 * Base for share targets that hold an Activity and a ShareData. Subclasses supply shareMethod,
 * label, icon and performShare, while isShareable is fixed here.
 */
package com.weltatix.jike.business.sso.share.platform

import android.app.Activity
import com.weltatix.jike.business.sso.share.ShareData

abstract class BaseSharePlatform(protected val activity: Activity, protected val shareHolder: ShareData) : SharePlatform {

    /**
     * Returns false for card-type data, and otherwise the result of the needsChooser hook, which
     * defaults to false.
     */
    final override fun isShareable(): Boolean {
        if (isHolderBlocked()) {
            return false
        }
        return needsChooser()
    }

    private fun isHolderBlocked() = shareHolder.isCardType()

    open val isSharable: Boolean = true

    open fun needsChooser(): Boolean = false

    abstract val shareMethod: String

    override fun shareDirectly() {}

    override fun showsPreview(): Boolean {
        return super.showsPreview()
    }

    companion object {
        /**
         * Does an exact, case-sensitive match against the five card names, so "TopicCard" gives
         * true and "Repost" gives false.
         */
        fun isCardMethod(shareMethod: String) = listOf(
                "MessageCard",
                "PersonalUpdateCard",
                "CommentCard",
                "TopicCard",
                "ProfileCard"
        ).contains(shareMethod)
    }
}
