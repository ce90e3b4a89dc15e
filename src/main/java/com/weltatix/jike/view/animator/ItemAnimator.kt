/*
 * Keeps RecyclerView's item animations in three stages: each animateX call only records a holder
 * and sets its starting look, and runPendingAnimations later turns those records into running
 * animations. Removals start at once, while moves, changes and additions are copied into batches
 * that start on a posted delay. A batch stays in movesList, changesList or additionsList until it
 * starts, and each running animation stays in one of the four *Animations lists until its end
 * callback. isRunning checks all eleven lists, and every finished animation calls
 * dispatchFinishedWhenDone, so RecyclerView hears the end only when all of them are empty.
 * endAnimation and endAnimations jump holders to their final look from any of these stages.
 */
package com.weltatix.jike.view.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * The list's item animator: RecyclerView's default fade/move animations (removals, then moves and
 * changes, then additions), with the waits before removals and additions open to subclasses
 * through [getRemoveDelay] and [getAddDelay].
 */
open class ItemAnimator : SimpleItemAnimator() {

    /**
     * fromX/fromY is where the view is drawn when the move is recorded (layout position plus any
     * leftover translation), and toX/toY is its new layout position.
     */
    private class MoveInfo(val holder: RecyclerView.ViewHolder, val fromX: Int, val fromY: Int, val toX: Int, val toY: Int)

    /**
     * The holders are var so that ending one side can null it while the other side keeps
     * animating; an entry is dropped only once both are null.
     */
    private class ChangeInfo(var oldHolder: RecyclerView.ViewHolder?, var newHolder: RecyclerView.ViewHolder?,
                             val fromX: Int, val fromY: Int, val toX: Int, val toY: Int)

    /**
     * Filled by the animateX calls between layout passes, and emptied by runPendingAnimations,
     * endAnimation or endAnimations.
     */
    private val pendingRemovals = ArrayList<RecyclerView.ViewHolder>()
    private val pendingAdditions = ArrayList<RecyclerView.ViewHolder>()
    private val pendingMoves = ArrayList<MoveInfo>()
    private val pendingChanges = ArrayList<ChangeInfo>()

    /**
     * Batches copied out of the pending lists that wait for their delayed start; each batch
     * removes itself from its list when it starts, and endAnimation can still find its holders
     * before then.
     */
    private val additionsList = ArrayList<ArrayList<RecyclerView.ViewHolder>>()
    private val movesList = ArrayList<ArrayList<MoveInfo>>()
    private val changesList = ArrayList<ArrayList<ChangeInfo>>()

    /**
     * Holders whose view animation is running; each one leaves its list in onAnimationEnd.
     */
    private val addAnimations = ArrayList<RecyclerView.ViewHolder>()
    private val moveAnimations = ArrayList<RecyclerView.ViewHolder>()
    private val removeAnimations = ArrayList<RecyclerView.ViewHolder>()
    private val changeAnimations = ArrayList<RecyclerView.ViewHolder>()

    /**
     * How long additions wait once removals, moves and changes are started: by default until the
     * removals have faded and the longer of moves and changes has run.
     */
    protected open fun getAddDelay(removalsPending: Boolean, movesPending: Boolean, changesPending: Boolean): Long {
        /**
         * For example, with removals and moves pending but no changes, a removeDuration of 120 and
         * a moveDuration of 250 give 120 + max(250, 0) = 370 ms.
         */
        return (if (removalsPending) removeDuration else 0L) +
                maxOf(if (movesPending) moveDuration else 0L, if (changesPending) changeDuration else 0L)
    }

    /**
     * How long removals wait before they start.
     */
    protected open fun getRemoveDelay(): Long = 0L

    override fun runPendingAnimations() {
        val removalsPending = pendingRemovals.isNotEmpty()
        val movesPending = pendingMoves.isNotEmpty()
        val changesPending = pendingChanges.isNotEmpty()
        val additionsPending = pendingAdditions.isNotEmpty()
        // Nothing was recorded, so nothing is started or dispatched.
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            return
        }
        for (holder in pendingRemovals) {
            animateRemoveImpl(holder)
        }
        pendingRemovals.clear()
        // Moves and changes wait removeDuration when removals run, so items slide in only after
        // the removed ones have faded.
        val moveDelay = if (removalsPending) removeDuration else 0L
        if (movesPending) {
            // The copy lets new animateX calls made during the wait fill fresh pending lists, and
            // registering it in movesList keeps isRunning true until the batch starts.
            val moves = ArrayList(pendingMoves)
            movesList.add(moves)
            pendingMoves.clear()
            // The posted runnable rides on the first holder's view; the list can't be empty here
            // because movesPending was true.
            runAfter(moves[0].holder.itemView, moveDelay) {
                for (move in moves) {
                    animateMoveImpl(move.holder, move.fromX, move.fromY, move.toX, move.toY)
                }
                moves.clear()
                movesList.remove(moves)
            }
        }
        if (changesPending) {
            val changes = ArrayList(pendingChanges)
            changesList.add(changes)
            pendingChanges.clear()
            // endAnimation may already have nulled one side of an entry, but entries with both
            // sides null are removed from pendingChanges, so one holder is always set.
            val view = (changes[0].oldHolder ?: changes[0].newHolder)!!.itemView
            runAfter(view, moveDelay) {
                for (change in changes) {
                    animateChangeImpl(change)
                }
                changes.clear()
                changesList.remove(changes)
            }
        }
        if (additionsPending) {
            val additions = ArrayList(pendingAdditions)
            additionsList.add(additions)
            pendingAdditions.clear()
            runAfter(additions[0].itemView, getAddDelay(removalsPending, movesPending, changesPending)) {
                for (holder in additions) {
                    animateAddImpl(holder)
                }
                additions.clear()
                additionsList.remove(additions)
            }
        }
    }

    private fun runAfter(view: View, delay: Long, action: () -> Unit) {
        // A zero delay runs the batch inline, so additions with nothing else pending start within
        // this same call.
        if (delay > 0) view.postOnAnimationDelayed(action, delay) else action()
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        // Ends any earlier animation or pending entry of this holder, with its finish dispatched,
        // before the removal is recorded.
        resetAnimation(holder)
        pendingRemovals.add(holder)
        // Returning true tells RecyclerView that runPendingAnimations must be called.
        return true
    }

    private fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        val animation = view.animate()
        removeAnimations.add(holder)
        // The removal fade is the only animation that uses getRemoveDelay, and it uses it as the
        // animator's start delay.
        animation.setDuration(removeDuration).setStartDelay(getRemoveDelay()).alpha(0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                dispatchRemoveStarting(holder)
            }

            override fun onAnimationEnd(animator: Animator) {
                animation.setListener(null)
                // The view's ViewPropertyAnimator is reused for the holder's later animations, so
                // its start delay and listener are cleared, and its alpha goes back to 1 so a
                // reused view is visible.
                animation.startDelay = 0
                view.alpha = 1f
                dispatchRemoveFinished(holder)
                removeAnimations.remove(holder)
                dispatchFinishedWhenDone()
            }
        }).start()
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        resetAnimation(holder)
        // The view is hidden now so it stays invisible during the wait before its fade-in.
        holder.itemView.alpha = 0f
        pendingAdditions.add(holder)
        return true
    }

    private fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        val animation = view.animate()
        addAnimations.add(holder)
        animation.alpha(1f).setDuration(addDuration).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                dispatchAddStarting(holder)
            }

            // Cancelling jumps straight to full alpha; onAnimationEnd still runs after a cancel
            // and does the tracking and dispatch.
            override fun onAnimationCancel(animator: Animator) {
                view.alpha = 1f
            }

            override fun onAnimationEnd(animator: Animator) {
                animation.setListener(null)
                dispatchAddFinished(holder)
                addAnimations.remove(holder)
                dispatchFinishedWhenDone()
            }
        }).start()
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        val view = holder.itemView
        // The view's translation is read before resetAnimation can zero it. For example, with
        // fromY 100, translationY -30 and toY 200: startY is 70, deltaY is 130, and translationY
        // -130 keeps the view drawn at 200 - 130 = 70 until it animates to 0.
        val startX = fromX + view.translationX.toInt()
        val startY = fromY + view.translationY.toInt()
        resetAnimation(holder)
        val deltaX = toX - startX
        val deltaY = toY - startY
        // With no distance to travel, the move finishes at once, and false means
        // runPendingAnimations isn't needed for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            return false
        }
        if (deltaX != 0) view.translationX = -deltaX.toFloat()
        if (deltaY != 0) view.translationY = -deltaY.toFloat()
        pendingMoves.add(MoveInfo(holder, startX, startY, toX, toY))
        return true
    }

    private fun animateMoveImpl(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int) {
        val view = holder.itemView
        val deltaX = toX - fromX
        val deltaY = toY - fromY
        // These set targets on the view's single ViewPropertyAnimator, which the next line picks
        // up, so both axes share one duration and one listener.
        if (deltaX != 0) view.animate().translationX(0f)
        if (deltaY != 0) view.animate().translationY(0f)
        val animation = view.animate()
        moveAnimations.add(holder)
        animation.setDuration(moveDuration).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                dispatchMoveStarting(holder)
            }

            override fun onAnimationCancel(animator: Animator) {
                // A cancelled move snaps to its end position.
                if (deltaX != 0) view.translationX = 0f
                if (deltaY != 0) view.translationY = 0f
            }

            override fun onAnimationEnd(animator: Animator) {
                animation.setListener(null)
                dispatchMoveFinished(holder)
                moveAnimations.remove(holder)
                dispatchFinishedWhenDone()
            }
        }).start()
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?,
                               fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        if (oldHolder === newHolder) {
            // The same holder is rebound in place: only its position can change.
            return animateMove(oldHolder, fromX, fromY, toX, toY)
        }
        // The old view's translation and alpha are saved before resetAnimation clears them and are
        // written back after, so the old view fades out from where it was drawn.
        val prevTranslationX = oldHolder.itemView.translationX
        val prevTranslationY = oldHolder.itemView.translationY
        val prevAlpha = oldHolder.itemView.alpha
        resetAnimation(oldHolder)
        // For example, with fromY 0, toY 50 and prevTranslationY 10, deltaY is 40, so the new view
        // starts at translationY -40 and alpha 0.
        val deltaX = (toX - fromX - prevTranslationX).toInt()
        val deltaY = (toY - fromY - prevTranslationY).toInt()
        oldHolder.itemView.translationX = prevTranslationX
        oldHolder.itemView.translationY = prevTranslationY
        oldHolder.itemView.alpha = prevAlpha
        if (newHolder != null) {
            resetAnimation(newHolder)
            newHolder.itemView.translationX = -deltaX.toFloat()
            newHolder.itemView.translationY = -deltaY.toFloat()
            newHolder.itemView.alpha = 0f
        }
        pendingChanges.add(ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY))
        return true
    }

    private fun animateChangeImpl(change: ChangeInfo) {
        change.oldHolder?.let { holder ->
            val oldAnimation = holder.itemView.animate().setDuration(changeDuration)
            changeAnimations.add(holder)
            // The old view slides by the full distance while fading; its end callback restores
            // alpha and translation because the holder goes back for reuse.
            oldAnimation.translationX((change.toX - change.fromX).toFloat())
            oldAnimation.translationY((change.toY - change.fromY).toFloat())
            oldAnimation.alpha(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    dispatchChangeStarting(holder, true)
                }

                override fun onAnimationEnd(animator: Animator) {
                    oldAnimation.setListener(null)
                    holder.itemView.alpha = 1f
                    holder.itemView.translationX = 0f
                    holder.itemView.translationY = 0f
                    dispatchChangeFinished(holder, true)
                    changeAnimations.remove(holder)
                    dispatchFinishedWhenDone()
                }
            }).start()
        }
        change.newHolder?.let { holder ->
            val newAnimation = holder.itemView.animate()
            changeAnimations.add(holder)
            // The new view slides from its negative offset back to 0 while it fades in.
            newAnimation.translationX(0f).translationY(0f).setDuration(changeDuration).alpha(1f)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animator: Animator) {
                            dispatchChangeStarting(holder, false)
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            newAnimation.setListener(null)
                            holder.itemView.alpha = 1f
                            holder.itemView.translationX = 0f
                            holder.itemView.translationY = 0f
                            dispatchChangeFinished(holder, false)
                            changeAnimations.remove(holder)
                            dispatchFinishedWhenDone()
                        }
                    }).start()
        }
    }

    private fun endChangeAnimation(infoList: MutableList<ChangeInfo>, item: RecyclerView.ViewHolder) {
        // The list is walked backwards so that removing an entry doesn't skip the next one.
        for (i in infoList.indices.reversed()) {
            val info = infoList[i]
            if (endChangeAnimationIfNecessary(info, item)) {
                if (info.oldHolder == null && info.newHolder == null) {
                    infoList.remove(info)
                }
            }
        }
    }

    private fun endChangeAnimationIfNecessary(info: ChangeInfo) {
        info.oldHolder?.let { endChangeAnimationIfNecessary(info, it) }
        info.newHolder?.let { endChangeAnimationIfNecessary(info, it) }
    }

    /**
     * Returns true only when the item is one side of the entry; the oldItem flag tells
     * dispatchChangeFinished which side has ended.
     */
    private fun endChangeAnimationIfNecessary(info: ChangeInfo, item: RecyclerView.ViewHolder): Boolean {
        val oldItem = when {
            info.newHolder === item -> {
                info.newHolder = null
                false
            }
            info.oldHolder === item -> {
                info.oldHolder = null
                true
            }
            else -> return false
        }
        item.itemView.alpha = 1f
        item.itemView.translationX = 0f
        item.itemView.translationY = 0f
        dispatchChangeFinished(item, oldItem)
        return true
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        val view = item.itemView
        // Cancelling first fires the end callbacks of a running animation, which dispatch its
        // finish and drop it from the *Animations lists. Records that haven't started are then
        // finished by hand.
        view.animate().cancel()
        for (i in pendingMoves.indices.reversed()) {
            if (pendingMoves[i].holder === item) {
                view.translationY = 0f
                view.translationX = 0f
                dispatchMoveFinished(item)
                pendingMoves.removeAt(i)
            }
        }
        endChangeAnimation(pendingChanges, item)
        if (pendingRemovals.remove(item)) {
            view.alpha = 1f
            dispatchRemoveFinished(item)
        }
        if (pendingAdditions.remove(item)) {
            view.alpha = 1f
            dispatchAddFinished(item)
        }
        for (i in changesList.indices.reversed()) {
            val changes = changesList[i]
            endChangeAnimation(changes, item)
            if (changes.isEmpty()) changesList.removeAt(i)
        }
        for (i in movesList.indices.reversed()) {
            val moves = movesList[i]
            for (j in moves.indices.reversed()) {
                if (moves[j].holder === item) {
                    view.translationY = 0f
                    view.translationX = 0f
                    dispatchMoveFinished(item)
                    moves.removeAt(j)
                    // The scan of this batch stops once the holder is found, and an emptied batch
                    // is dropped so that isRunning can become false.
                    if (moves.isEmpty()) movesList.removeAt(i)
                    break
                }
            }
        }
        for (i in additionsList.indices.reversed()) {
            val additions = additionsList[i]
            if (additions.remove(item)) {
                view.alpha = 1f
                dispatchAddFinished(item)
                if (additions.isEmpty()) additionsList.removeAt(i)
            }
        }
        // Reports the end to RecyclerView if this call emptied every list.
        dispatchFinishedWhenDone()
    }

    private fun resetAnimation(holder: RecyclerView.ViewHolder) {
        // The view's ViewPropertyAnimator keeps the last interpolator it was given, so it is reset
        // to give each new animation the same easing.
        holder.itemView.animate().interpolator = DEFAULT_INTERPOLATOR
        endAnimation(holder)
    }

    override fun isRunning(): Boolean {
        return pendingAdditions.isNotEmpty() || pendingChanges.isNotEmpty() || pendingMoves.isNotEmpty() ||
                pendingRemovals.isNotEmpty() || moveAnimations.isNotEmpty() || removeAnimations.isNotEmpty() ||
                addAnimations.isNotEmpty() || changeAnimations.isNotEmpty() || movesList.isNotEmpty() ||
                additionsList.isNotEmpty() || changesList.isNotEmpty()
    }

    private fun dispatchFinishedWhenDone() {
        if (!isRunning) {
            dispatchAnimationsFinished()
        }
    }

    override fun endAnimations() {
        for (i in pendingMoves.indices.reversed()) {
            val item = pendingMoves[i]
            item.holder.itemView.translationY = 0f
            item.holder.itemView.translationX = 0f
            dispatchMoveFinished(item.holder)
            pendingMoves.removeAt(i)
        }
        // Pending removals haven't started fading yet, so only their finish is dispatched.
        for (i in pendingRemovals.indices.reversed()) {
            dispatchRemoveFinished(pendingRemovals[i])
            pendingRemovals.removeAt(i)
        }
        for (i in pendingAdditions.indices.reversed()) {
            val item = pendingAdditions[i]
            item.itemView.alpha = 1f
            dispatchAddFinished(item)
            pendingAdditions.removeAt(i)
        }
        for (i in pendingChanges.indices.reversed()) {
            endChangeAnimationIfNecessary(pendingChanges[i])
        }
        pendingChanges.clear()
        if (!isRunning) {
            return
        }
        for (i in movesList.indices.reversed()) {
            val moves = movesList[i]
            for (j in moves.indices.reversed()) {
                val view = moves[j].holder.itemView
                view.translationY = 0f
                view.translationX = 0f
                dispatchMoveFinished(moves[j].holder)
                moves.removeAt(j)
            }
            movesList.removeAt(i)
        }
        for (i in additionsList.indices.reversed()) {
            val additions = additionsList[i]
            for (j in additions.indices.reversed()) {
                additions[j].itemView.alpha = 1f
                dispatchAddFinished(additions[j])
                additions.removeAt(j)
            }
            additionsList.removeAt(i)
        }
        for (i in changesList.indices.reversed()) {
            val changes = changesList[i]
            for (j in changes.indices.reversed()) {
                endChangeAnimationIfNecessary(changes[j])
            }
            changes.clear()
            changesList.removeAt(i)
        }
        // Cancelling the running animations fires their end callbacks, which restore each view and
        // dispatch its finish.
        cancelAll(removeAnimations)
        cancelAll(moveAnimations)
        cancelAll(addAnimations)
        cancelAll(changeAnimations)
        dispatchAnimationsFinished()
    }

    private fun cancelAll(viewHolders: List<RecyclerView.ViewHolder>) {
        // The list is walked backwards because each cancel's end callback removes that holder from
        // this same list.
        for (i in viewHolders.indices.reversed()) {
            viewHolders[i].itemView.animate().cancel()
        }
    }

    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>): Boolean {
        // A non-empty payload lets RecyclerView keep the same holder, so animateChange gets
        // oldHolder === newHolder and runs the change as a move instead of a crossfade.
        return payloads.isNotEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads)
    }

    private companion object {
        /**
         * The interpolator that a newly built ValueAnimator has.
         */
        val DEFAULT_INTERPOLATOR: TimeInterpolator = ValueAnimator().interpolator
    }
}
