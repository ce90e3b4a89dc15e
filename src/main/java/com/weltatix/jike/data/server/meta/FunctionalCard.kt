/*
 * Server-side model of a card with a title, subtitle, picture and action buttons. It extends the
 * shared analytics parameters with its own identifying fields.
 */
package com.weltatix.jike.data.server.meta

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.type.TypeNeo
import kotlin.jvm.Transient

@Keep
class FunctionalCard : TypeNeo() {
    var id: String = ""
    var subtype: String = ""
    var title: String = ""
    var subtitle: String = ""
    var pictureUrl: String = ""
    val buttons = arrayListOf<Button>()
    var enableDismiss: Boolean = false
    /**
     * JVM-transient, so Java serialization and serializers that skip transient fields leave this
     * flag out.
     */
    @Transient
    var track: Boolean = false

    /**
     * Copies the parent's map and adds five card keys; on a key clash these values replace the
     * parent's.
     */
    override fun eventProperties(): Map<String, Any?> {
        return super.eventProperties().toMutableMap()
                .apply {
                    put("content_type", type)
                    put("content_id", id)
                    put("presenting_type", presentingType)
                    put("subtype", subtype)
                    put("subtitle", subtitle)
                }
    }

    @Keep
    class Button {
        var content: String = ""
        var url: String = ""
    }
}
