/*
 * A FrameLayout that inflates the action layout named by its styleable attribute and hands the
 * wiring to a pluggable ActionViewHolder. The holder reports each child view together with an
 * action code, and the shared bindView renders that view from an ItemState. The holder is bound to
 * an ActionHost once both have been set, in either order. setData needs the layout to be inflated
 * first and does nothing while no holder is present. Icon downloads for FavorView children are
 * kept in a weak map keyed by view, so binding a view again cancels its previous load.
 */
package com.weltatix.jike.view.widget.action

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.weltatix.jike.business.collect.CollectHelper
import com.weltatix.jike.business.feed.ui.card.action.AnswerAbility as AnswerActionData
import com.weltatix.jike.core.function.BiCallback
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.glide.ImageUtil
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.view.widget.FavorView
import com.weltatix.jike.widget.view.ConvertView
import com.weltatix.jike.widget.view.poptext.PopTextView
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.WeakHashMap

class ActionLayoutStub @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        private val voteSelectedRes = ConvertView.ConvertState.of(R.drawable.ic_messages_vote_selected)
        private val voteRes = ConvertView.ConvertState.of(R.drawable.ic_messages_vote)
        /**
         * Keys are held weakly, so an entry can go once its view is collected. The value is that
         * view's pending icon download, which is disposed before the next load starts.
         */
        private val iconLoads = WeakHashMap<View, Disposable>()

        /**
         * The when branches are tried in order, so PopTextView is matched before the general
         * TextView branch and gets setText instead of the text property.
         */
        private fun bindView(view: View, action: Int, data: ItemState, holder: ActionViewHolder) {
            when (view) {
                is FavorView -> {
                    view.setHasSelected(data.isFlagged(action))

                    // Disposing the earlier load first stops a slow download for old data from
                    // overwriting icons set for the new data.
                    iconLoads.remove(view)?.dispose()
                    val urls1 = data.getIconUrls(action)
                    if (urls1 != null) {
                        // Loads the unselected and the selected icon in order; falls back to the default icon on error
                        Observable.just(urls1.unselectedIconUrl, urls1.selectedIconUrl)
                            .concatMap(io.reactivex.functions.Function<String, Observable<Drawable?>> { url ->
                                ImageUtil.downloadFile(url).map { f -> Drawable.createFromPath(f.absolutePath) }
                            })
                            .buffer(2)
                            .doOnNext(io.reactivex.functions.Consumer<List<Drawable?>> { urls ->
                                view.setIcons(holder.transform(urls[0]!!), urls[1]!!, holder.tintRes())
                            })
                            .doOnError { view.setIconWithTransform({ holder.transform(it) }, holder.tintRes()) }
                            .subscribe({}, {})
                            .let { iconLoads[view] = it }
                    } else {
                        // With no icon URLs, the view's default icon is used, passed through the
                        // holder's transform and tint.
                        view.setIconWithTransform({ holder.transform(it) }, holder.tintRes())
                    }
                }
                is PopTextView -> view.setText(CountFormatter.formatCount(data.getStateOf(action), true))
                is TextView -> view.text = CountFormatter.formatCount(data.getStateOf(action), true)
                is ConvertView -> {
                    var convertState: ConvertView.ConvertState
                    var rotate = false
                    // Action 4 needs data to be an AnswerActionData, because the vote-down flag is
                    // read from it.
                    if (action == 4) {
                        // the vote action reuses one icon and turns it upside down when needed
                        rotate = (data as AnswerActionData).isVotedDown
                        convertState = if (data.isFlagged(action)) {
                            voteSelectedRes
                        } else {
                            voteRes
                        }
                    } else {
                        // Every other action shown by a ConvertView uses the collect icons from
                        // CollectHelper.
                        convertState = if (data.isFlagged(action)) {
                            CollectHelper.selectedIcon
                        } else {
                            CollectHelper.unselectedIcon
                        }
                    }

                    view.setShadowEnabled(true)
                    view.setConvertResource(convertState)
                    // Rotation is reset to 0 when not voted down, so a reused view does not stay
                    // flipped from earlier data.
                    view.rotation = if (rotate) 180f else 0f
                }
                else -> Logger.e("unknown view $view")
            }
        }
    }

    /**
     * This is set only outside edit mode, so in the layout editor setLayoutResId can inflate
     * again.
     */
    private var layoutInflated = false

    private var viewHolder: ActionViewHolder? = null
    private var host: ActionHost? = null


    init {
        readLayoutAttrs(attrs)
    }

    private fun readLayoutAttrs(attrs: AttributeSet?) {
        useAttrs(attrs, io.belvinor.jellow.R.styleable.ActionLayoutStub) {
            // Index 0 is the stub's layout attribute. A value of -1 means it is absent: nothing is
            // inflated, and a later setData throws.
            val layoutId = getResourceId(0, -1)
            if (layoutId != -1) {
                setLayoutResId(layoutId)
            }
        }
    }

    private var onSizeChangeListener: (() -> Unit)? = null
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        onSizeChangeListener?.let {
            // Posting runs the listener after the current layout pass instead of inside
            // onSizeChanged.
            post(SizeChangeRunnable(it))
        }
    }

    fun setOnSizeChangeListener(onSizeChangeListener: () -> Unit) {
        this.onSizeChangeListener = onSizeChangeListener
    }

    private fun setLayoutResId(layoutId: Int) {
        if (layoutInflated) {
            return
        }
        inflate(context, layoutId, this)
        if (isInEditMode) {
            return
        }
        layoutInflated = true
    }


    fun setHost(host: ActionHost) {
        this.host = host
        bindHolder()
    }

    fun setViewHolder(holder: ActionViewHolder) {
        this.viewHolder = holder
        bindHolder()
    }

    /**
     * Both setters call this. It only binds once both host and holder are set, and calling either
     * setter again binds the holder again.
     */
    private fun bindHolder() {
        val host = this.host ?: return
        val holder = this.viewHolder ?: return

        holder.bind(host)
    }

    fun setData(data: ItemState) {
        if (!layoutInflated) {
            throw IllegalStateException("Please set layout first!")
        }

        val holder = viewHolder ?: return
        // Each view the holder reports is rendered by bindView with this same data and holder.
        holder.bindData(data) { v, action ->
            bindView(v, action, data, holder)
        }
    }

    private class SizeChangeRunnable(private val action: () -> Unit) : Runnable {
        override fun run() {
            action()
        }
    }

    interface ActionHost {
        fun onAction(v: View, action: Int, data: ItemState, countCallback: BiCallback<Int, Boolean>?)
        fun refresh()
    }

    abstract class ActionViewHolder {
        /**
         * Stored by the base bindData. Subclasses that override bindData must call super so that
         * click handlers can read it.
         */
        protected var data: ItemState? = null
            private set

        open fun transform(drawable: Drawable): Drawable = drawable
        open fun tintRes(): Int = R.color.jike_messages_gray

        /**
         * The base version only stores the data and reports no views; subclasses report their
         * views through updateAction.
         */
        open fun bindData(data: ItemState, updateAction: (View, Int) -> Unit) {
            this.data = data
        }

        abstract fun bind(host: ActionHost)

    }
}
