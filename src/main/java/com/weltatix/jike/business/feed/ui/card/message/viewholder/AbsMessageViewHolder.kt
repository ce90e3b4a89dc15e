/*
 * Base holder for message cards that wires the shared header, author and action-bar presenters and
 * leaves the action setup to subclasses. bindViews() creates the presenters once, and onBind()
 * pushes each item into them. Exposure changes start or stop the header's subtitle switching.
 */
package com.weltatix.jike.business.feed.ui.card.message.viewholder

import android.view.View
import butterknife.BindView
import com.weltatix.jike.business.feed.interaction.FeedActions
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.business.feed.ui.card.message.presenter.MessageAuthorPresenter
import com.weltatix.jike.business.feed.ui.card.message.presenter.MessageHeadPresenter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.view.widget.action.ActionLayoutPresenter
import com.weltatix.jike.view.widget.action.ActionLayoutStub
import io.belvinor.jellow.R

abstract class AbsMessageViewHolder<T : Message>(itemView: View, host: ItemList<*>) : FeedCardViewHolder<T>(itemView, host) {

    @BindView(R.id.layActionStub)
    lateinit var layAction: ActionLayoutStub

    open val isCompact: Boolean
        get() = false

    open val isHeadHidden: Boolean
        get() = false

    private lateinit var headPresenter: MessageHeadPresenter<T>
    private lateinit var authorPresenter: MessageAuthorPresenter<T>

    override fun bindViews() {
        super.bindViews()
        // isHeadHidden reaches the head presenter as inTopicDetail, where it hides the header
        // layout. isCompact arrives as timeHidden, where it hides the subtitle.
        headPresenter = MessageHeadPresenter(this, isHeadHidden, isCompact)
        authorPresenter = MessageAuthorPresenter(this)
        FeedActions.toggleComment(this, isCompact)
        // createActionConfig runs while the subclass is still inside super.bindViews. An override
        // may use fields that the subclass assigns afterwards only from a later callback. A null
        // result leaves the host unset.
        createActionConfig()?.let { layAction.setHost(it) }
        ActionLayoutPresenter.bind(layAction)
    }

    override fun onBind(oldItem: T?, item: T, position: Int) {
        super.onBind(oldItem, item, position)
        headPresenter.bind(item)
        authorPresenter.bind(item)
        layAction.setData(createActionData(item))
    }

    override fun onExposureChanged(exposed: Boolean) {
        super.onExposureChanged(exposed)
        headPresenter.setScrolling(exposed)
    }

    abstract fun createActionConfig(): ActionLayoutStub.ActionHost?
    abstract fun createActionData(item: T): ItemState
}
