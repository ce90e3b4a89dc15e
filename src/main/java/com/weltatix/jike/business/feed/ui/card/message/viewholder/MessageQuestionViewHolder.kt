/*
 * Feed card for a question that binds the question itself into the link block, which opens the
 * question's detail page by its id. It also supplies a question action bar with no extra callback.
 */
package com.weltatix.jike.business.feed.ui.card.message.viewholder

import android.view.View
import butterknife.BindView
import com.weltatix.jike.business.feed.ui.card.CardActionFactory
import com.weltatix.jike.business.feed.ui.card.action.QuestionAbility
import com.weltatix.jike.business.feed.ui.widget.LinkInfoLayout
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.view.widget.action.ActionLayoutStub
import io.belvinor.jellow.R

open class MessageQuestionViewHolder(itemView: View, host: ItemList<*>) : AbsMessageViewHolder<Question>(itemView, host) {

    @BindView(R.id.layLinkInfo)
    lateinit var layLinkInfo: LinkInfoLayout

    override fun onBind(oldItem: Question?, item: Question, position: Int) {
        super.onBind(oldItem, item, position)
        layLinkInfo.bindQuestion(item) { Navigator.openQuestionDetail(itemView.context, item.id) }
        layAction.setData(QuestionAbility(item))
    }

    override fun createActionConfig(): ActionLayoutStub.ActionHost? {
        return CardActionFactory.createQuestionActionLayout(this)
    }

    /**
     * The base onBind calls this for every item, and the narrower return type still satisfies the
     * base's ItemState.
     */
    override fun createActionData(item: Question): QuestionAbility {
        return QuestionAbility(item)
    }
}
