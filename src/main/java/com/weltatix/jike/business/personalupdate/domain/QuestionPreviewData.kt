/*
 * Carries a question draft's title, body text, picture strings and topic between Android
 * components as a Parcelable, so writeToParcel and the parcel constructor must keep the same field
 * order. One empty instance is shared through both Const.NONE and CREATOR.DEFAULT_DATA.
 */
package com.weltatix.jike.business.personalupdate.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.weltatix.jike.core.domain.DomainEntity
import com.weltatix.jike.data.server.meta.topic.Topic

@Keep
class QuestionPreviewData : DomainEntity {
    @JvmField
    var title: String? = null
    @JvmField
    var content: String? = null
    @JvmField
    val pics: ArrayList<String>
    @JvmField
    var topic: Topic? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(content)
        dest.writeStringList(pics)
        // A null topic is written as a null marker and read back as null.
        dest.writeParcelable(topic, flags)
    }

    constructor() {
        pics = arrayListOf()
    }

    private constructor(parcel: Parcel) {
        title = parcel.readString()
        content = parcel.readString()

        // A null list read back becomes an empty list, so pics is never null.
        pics = parcel.createStringArrayList() ?: arrayListOf()

        topic = parcel.readParcelable(Topic::class.java.classLoader)
    }

    object DefaultHolder {
        /**
         * Created once and handed out by both getters, so a change made through one name shows
         * through the other.
         */
        val defaultData = QuestionPreviewData()
    }

    // The name the question presenter reads the empty instance under.
    object Const {
        val NONE: QuestionPreviewData
            get() = DefaultHolder.defaultData
    }

    companion object CREATOR : Parcelable.Creator<QuestionPreviewData> {
        override fun newArray(size: Int): Array<QuestionPreviewData?>
                = arrayOfNulls(size)

        override fun createFromParcel(source: Parcel): QuestionPreviewData
                = QuestionPreviewData(source)

        // The create-post presenter's name for the empty instance.
        val DEFAULT_DATA: QuestionPreviewData
            get() = DefaultHolder.defaultData
    }

}
