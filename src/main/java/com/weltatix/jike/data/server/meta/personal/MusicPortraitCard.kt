/*
 * Portrait card subtype that carries a list of music messages and a play count, which is kept as
 * text.
 */
package com.weltatix.jike.data.server.meta.personal

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.type.message.Message

@Keep
class MusicPortraitCard : BasePortraitCard() {
    var musics: List<Message> = mutableListOf()
    var playCount: String = ""
}
