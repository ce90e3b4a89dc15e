package com.weltatix.jike.business.question.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.business.question.answer.PlainItem
import com.weltatix.jike.business.question.answer.TextItem
import com.weltatix.jike.business.question.event.MarkerEvent
import com.weltatix.jike.business.question.event.ResponseEvent
import com.weltatix.jike.business.question.ui.richtext.edit.AnswerEditAdapter
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.answer.AnswerBlock
import com.weltatix.jike.data.server.meta.answer.AnswerEntity
import com.weltatix.jike.data.server.meta.answer.AnswerEntityRange
import com.weltatix.jike.data.server.meta.answer.AnswerPicRaw
import com.weltatix.jike.data.server.meta.answer.AnswerRichText
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AnswerApi
import com.weltatix.jike.model.api.RxQiniu
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

/**
 * Writes an answer to the question passed as "question": text blocks with pictures between them.
 * Sending uploads the pictures, sends the rich text and posts the response, then closes.
 */
class CreateAnswerActivity : RgGenericActivity<ClientItem>() {

    @BindView(R.id.lay_container)
    lateinit var mLayContainer: ViewGroup

    @BindView(R.id.lay_send)
    lateinit var mLaySend: ViewGroup

    @BindView(R.id.btn_add_pic)
    lateinit var mBtnAddPic: View

    @BindView(R.id.tvToolbarAction)
    lateinit var mTvSend: TextView

    @BindView(R.id.cb_sync_personal_update)
    lateinit var mCbSyncPersonalUpdate: Checkable

    @BindView(R.id.recycler_view)
    lateinit var answerRecyclerView: RecyclerView

    private lateinit var question: Question
    private lateinit var answerAdapter: AnswerEditAdapter

    override fun checkIntent(intent: Intent): Boolean {
        question = intent.getParcelableExtra("question") ?: return false
        return true
    }

    override fun getLayoutResId(): Int = R.layout.activity_create_answer

    override fun setupContent() {
        super.setupContent()
        title = question.title
        answerAdapter = AnswerEditAdapter(this)
        answerRecyclerView.layoutManager = LinearLayoutManager(this)
        answerRecyclerView.adapter = answerAdapter
        mCbSyncPersonalUpdate.isChecked = true
        updateSendState()

        RxView.clicks(mBtnAddPic)
                .bindLifecycle(this)
                .subscribe { pickPictures() }
        RxView.clicks(mTvSend)
                .filter { hasContent() }
                .bindLifecycle(this)
                .subscribe { send() }
    }

    /**
     * Each picked picture goes in with an empty text block after it, so text can follow it.
     */
    private fun pickPictures() {
        val count = MAX_PIC_COUNT - answerAdapter.pictures.size
        if (count <= 0) {
            return
        }
        Navigator.requestMediaPickList(this, PictureChoice.createWithConfirm(null, count))
                .bindLifecycle(this)
                .subscribe { paths ->
                    answerAdapter.addItems(paths.flatMap { listOf(TextItem(it), PlainItem()) })
                    updateSendState()
                }
    }

    private fun hasContent(): Boolean {
        return answerAdapter.allText.isNotBlank() || answerAdapter.pictures.isNotEmpty()
    }

    private fun updateSendState() {
        mTvSend.isEnabled = hasContent()
    }

    @Subscribe
    fun onEvent(event: MarkerEvent) {
        updateSendState()
    }

    private fun send() {
        val paths = answerAdapter.pictures.map { it.text }
        val keys: Observable<List<String>> = if (paths.isEmpty()) {
            Observable.just(emptyList())
        } else {
            // uploadImageList keeps the order of the paths, so the nth key is the nth picture's.
            RxQiniu.uploadImageList(paths).map { list -> list.map { it.second } }
        }
        keys.map { buildRichText(it) }
                .flatMap { AnswerApi.addAnswer(question.id, mCbSyncPersonalUpdate.isChecked, it) }
                .doOnSubscribe { mTvSend.isEnabled = false }
                .doOnError { updateSendState() }
                .doOnNext {
                    EventBusHelper.post(ResponseEvent(it))
                    finish()
                }
                .bindLifecycle(this)
                .subscribe()
    }

    /**
     * One block per item in order: a text block carries its text, a picture block one entity
     * range whose key points at the picture's uploaded key in the entity map.
     */
    private fun buildRichText(pictureKeys: List<String>): AnswerRichText {
        val richText = AnswerRichText()
        var pictureIndex = 0
        answerAdapter.items.forEach { item ->
            val block = AnswerBlock()
            if (item is TextItem) {
                val key = pictureIndex.toString()
                block.text = " "
                block.entityRanges.add(AnswerEntityRange().apply {
                    offset = 0
                    length = 1
                    this.key = key
                })
                richText.entityMap[key] = AnswerEntity(AnswerEntity.IMAGE).apply {
                    data = AnswerPicRaw().apply { pictureKey = pictureKeys[pictureIndex] }
                }
                pictureIndex++
            } else if (item is PlainItem) {
                block.text = item.text ?: ""
            }
            richText.blocks.add(block)
        }
        return richText
    }

    override fun getCurrentPageName(): String = "EDIT_ANSWER"

    companion object {
        private const val MAX_PIC_COUNT = 9
    }
}
