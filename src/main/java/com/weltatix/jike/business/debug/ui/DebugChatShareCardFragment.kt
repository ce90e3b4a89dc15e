/*
 * Debug screen that stacks one titled share-card image for each CardSpec registered in the
 * companion's static list. For each spec, initView adds a title and an image view, then subscribes
 * to the spec's cardPathFunc, whose Single yields a string that Glide loads into that view.
 * MessageCardItem specs fetch a message by target id and type, strip its content, topic or
 * pictures according to the title, and then pass it to ShareCardImage.createShareImage. Request
 * observables and received messages are kept in a static map keyed by id plus type, so specs that
 * share a target reuse that entry.
 */
package com.weltatix.jike.business.debug.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import butterknife.BindView

import com.weltatix.jike.business.sso.share.sharecard.ShareCardImage
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.fragment.BaseFragment

import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

import io.reactivex.Observable
import io.reactivex.Single

import org.joor.Reflect

class DebugChatShareCardFragment : BaseFragment() {

    /**
     * Cache entry: msg stays null until the request emits, and obs is the request observable that
     * later callers receive while msg is still null.
     */
    class CachedMessage(var msg: Message?, val obs: Observable<Message>)

    @BindView(R.id.layContent)
    lateinit var layContent: LinearLayout

    @BindView(R.id.layRoot)
    lateinit var layRoot: View

    override fun getSecondaryPageName(): String = "聊天分享卡片调试"

    override fun getLayoutRes(): Int = R.layout.fragment_debug_chat_share_card

    override fun initView(view: View) {
        StatusBarUtils.setContentTopMargin(layRoot)

        // Cards appear in the order of the add calls in the companion init block.
        for (c in cardSpecs) {
            addCardView(layContent, c)
        }
    }

    /**
     * Appends a title and an image view for one spec to b, then starts the spec's Single and loads
     * its result into that image view.
     */
    private fun addCardView(b: LinearLayout, c: CardSpec) {
        // add title text
        val title = DaTextView(activity()).apply {
            // -2 is LayoutParams.WRAP_CONTENT, so the title sizes itself to its text.
            layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                topMargin = context.dip(10)
            }
            text = c.title
        }
        b.addView(title)

        val imageView = DaImageView(activity()).apply {
            // The image gets a fixed 250dp width and a WRAP_CONTENT (-2) height.
            layoutParams = LinearLayout.LayoutParams(
                context.dip(250),
                -2
            ).apply {
                topMargin = context.dip(10)
            }
        }
        b.addView(imageView)

        // Wrapping the call in Single.just defers cardPathFunc until subscription. No error
        // is shown, so a failed card leaves its image view empty.
        Single.just(Any())
            .flatMap {
                c.cardPathFunc.invoke(activity())
            }.doOnSuccess {
                // The string produced by cardPathFunc is the Glide load source, and the request is
                // tied to this fragment.
                RgGlideRequests.with(this@DebugChatShareCardFragment)
                    .load(it)
                    .into(imageView)
            }.subscribe({ }, { })
    }

    /**
     * One card entry: title labels it on screen, and cardPathFunc, given the activity context,
     * produces the string that Glide loads.
     */
    open class CardSpec(val title: String, val cardPathFunc: (Context) -> Single<String>)
    /**
     * The title chooses both the label and the stripping rule. firstOrError keeps only the first
     * emitted message and fails the Single if the observable completes without emitting.
     */
    class MessageCardItem(title: String, targetId: String, targetType: String) :
        CardSpec(title, { context ->

            getMsgObs(targetId, targetType)
                .doOnNext {
                    var clearPictures = false
                    var clearContent = false
                    var clearTopic = true

                    // Titles not listed, such as post_pic_text_topic, message_text or repost, fall
                    // to else and keep everything. For example, post_text_topic keeps the topic
                    // and clears the pictures, while post_pic clears the content and the topic.
                    when (title) {
                        "post_text_topic" -> {
                            clearTopic = false
                            clearPictures = true
                        }
                        "post_text" -> clearPictures = true
                        "post_pic", "post_audio" -> clearContent = true
                        "post_pic_topic", "post_audio_topic", "message_pic", "message_video" -> {
                            clearTopic = false
                            clearContent = true
                        }
                        "post_video_text", "post_pic_text", "post_audio_text" -> {
                            // only the topic is removed
                        }
                        else -> clearTopic = false
                    }

                    if (clearContent) it.content = ""
                    if (clearTopic) {
                        try {
                            // topic is cleared by reflection, and any exception is swallowed, so
                            // if the set throws, the message keeps its topic.
                            Reflect.on(it).set("topic", null)
                        } catch (ignore: Exception) {
                        }
                    }
                    if (clearPictures) it.pictures.clear()
                }.firstOrError()
                .flatMap {
                    // Throws if createShareImage returns null, which fails this card's Single.
                    ShareCardImage.createShareImage(context, it)!!
                }
        })

    companion object {
        // Static, so entries outlive a single fragment instance. Keys are targetId and targetType
        // joined with no separator.
        private val cachedMessages: MutableMap<String, CachedMessage> = LinkedHashMap()
        // Filled once in init. Because it is static, every instance of this fragment shows the
        // same cards.
        private val cardSpecs = ArrayList<CardSpec>()

        init {
            // The first card is a topic card built from the first emission of TopicApi.getTopic
            // rather than from a message.
            cardSpecs.add(CardSpec("topic") { context ->
                TopicApi.getTopic("5aa0c90f8e88bd00164daa3b")
                    .firstOrError()
                    .flatMap {
                        ShareCardImage.createShareImage(context, it)!!
                    }
            })

            // Several titles share one target, so their cards show the same message with different
            // parts removed.
            cardSpecs.add(MessageCardItem("post_pic_text_topic", "5c3592c96d54b700111a3ce9", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_pic_text", "5c3592c96d54b700111a3ce9", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_pic_topic", "5c3592c96d54b700111a3ce9", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_pic", "5c3592c96d54b700111a3ce9", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_text_topic", "5c3592c96d54b700111a3ce9", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_text", "5c3592c96d54b700111a3ce9", "ORIGINAL_POST"))

            cardSpecs.add(MessageCardItem("post_video_text_topic", "5c47d5aaa0f7b50011230638", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_video_text", "5c47d5aaa0f7b50011230638", "ORIGINAL_POST"))

            cardSpecs.add(MessageCardItem("post_audio_text_topic", "5c4766d089a523001022739d", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_audio_text", "5c4766d089a523001022739d", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_audio_topic", "5c4766d089a523001022739d", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_audio", "5c4766d089a523001022739d", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_link_video", "5c4937784affc10010ab4a72", "ORIGINAL_POST"))
            cardSpecs.add(MessageCardItem("post_link", "5c4938c917531300113c8a1c", "ORIGINAL_POST"))

            cardSpecs.add(MessageCardItem("message_video_text", "5c46f06bc8965b008d512bb7", "OFFICIAL_MESSAGE"))
            cardSpecs.add(MessageCardItem("message_video", "5c46f06bc8965b008d512bb7", "OFFICIAL_MESSAGE"))

            cardSpecs.add(MessageCardItem("message_pic_text", "5c4721f8bad4a0008df77466", "OFFICIAL_MESSAGE"))
            cardSpecs.add(MessageCardItem("message_pic", "5c4721f8bad4a0008df77466", "OFFICIAL_MESSAGE"))

            cardSpecs.add(MessageCardItem("message_text", "5c238359063abc0093465c09", "OFFICIAL_MESSAGE"))
            cardSpecs.add(MessageCardItem("message_link", "5a410d95c16e7d00117c404d", "OFFICIAL_MESSAGE"))

            cardSpecs.add(MessageCardItem("repost", "5c47ca53160ed70011301ae3", "REPOST"))
            cardSpecs.add(MessageCardItem("repost_refer_video", "5c486239160ed7001130212c", "REPOST"))
            cardSpecs.add(MessageCardItem("repost_refer_gif", "5c492fa95f61ac001077c8de", "REPOST"))
            cardSpecs.add(MessageCardItem("repost_refer_question", "5c48676b160ed70011302167", "REPOST"))
            cardSpecs.add(MessageCardItem("repost_refer_answer", "5c492f5ab9e2920011163ec6", "REPOST"))
            cardSpecs.add(MessageCardItem("repost_refer_deleted", "5c540dd25f61ac0010782324", "REPOST"))

            cardSpecs.add(MessageCardItem("question", "5c47d5710808850011fc40a4", "QUESTION"))
            cardSpecs.add(MessageCardItem("answer", "5c47db7d0808850011fc40b1", "ANSWER"))
        }

        // There are three outcomes: JsonUtil.convert of the stored message if one has arrived, the
        // stored observable if a request is recorded but has not emitted yet, and otherwise a new
        // request that is recorded before it is returned.
        private fun getMsgObs(targetId: String, targetType: String): Observable<Message> {
            val key = targetId + targetType

            val obj = cachedMessages[key]
            if (obj != null) {
                obj.msg?.let {
                    return Observable.just(JsonUtil.convert(it, Message::class.java))
                }
                // The stored observable has no caching doOnNext, so emissions through this path do
                // not set msg.
                return obj.obs
            }

            val observable = MessageApi.getMessageByTarget(targetId, targetType)
            // The entry is stored before anyone subscribes, so a second call with the same key
            // finds it even if no response has arrived yet.
            cachedMessages[key] = CachedMessage(null, observable)
            return observable
                .doOnNext { cachedMessages[key]!!.msg = it }
        }
    }
}
