/*
 * Picks a share card for a message or post and returns its share stream, or null when no card fits
 * or the card cannot share. Branches are checked in order, so a message with both video and
 * pictures gets the video card.
 */
package com.weltatix.jike.business.sso.share.wmp

import com.weltatix.jike.business.sso.share.wmp.officialmessage.OfficialAudioShare
import com.weltatix.jike.business.sso.share.wmp.officialmessage.OfficialPicShare
import com.weltatix.jike.business.sso.share.wmp.officialmessage.OfficialTextShare
import com.weltatix.jike.business.sso.share.wmp.officialmessage.OfficialVideoShare
import com.weltatix.jike.business.sso.share.wmp.post.OriginalPostAudioCard
import com.weltatix.jike.business.sso.share.wmp.post.PostPicShare
import com.weltatix.jike.business.sso.share.wmp.post.PostTextShare
import com.weltatix.jike.business.sso.share.wmp.post.PostVideoShare
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import io.reactivex.Observable

object WmpShareFactory {

    fun fromOfficialMessage(message: OfficialMessage): Observable<ShareContent>? {
        return when {
            message.hasVideo() -> OfficialVideoShare(message)
            message.hasAudio() -> OfficialAudioShare(message)
            message.hasPic() -> OfficialPicShare(message)
            message.hasContent() -> OfficialTextShare(message)
            else -> null
        }?.buildShareContent()
    }

    fun fromOriginalPost(post: OriginalPost): Observable<ShareContent>? {
        return when {
            post.hasVideo() -> PostVideoShare(post)
            post.hasAudio() -> OriginalPostAudioCard(post)
            post.hasPic() -> PostPicShare(post)
            post.hasContent() -> PostTextShare(post)
            else -> null
        }?.buildShareContent()
    }
}
