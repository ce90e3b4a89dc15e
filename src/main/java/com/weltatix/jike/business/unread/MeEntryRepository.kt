package com.weltatix.jike.business.unread

import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.configs.MeEntry
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.model.api.NotificationApi
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The red dots and counts of the personal update bar and the me page: unread notifications,
 * unread chats, unread feedback replies, unread system notifications and the "new" marks of the
 * me page entries. Each keeps its last value for late subscribers.
 */
object MeEntryRepository {

    /** A count that can be raised, reset and observed. */
    class UnreadCounter internal constructor() {
        private val count = BehaviorSubject.createDefault(0)

        val unreadCount: Int get() = count.value ?: 0

        fun changes(): Observable<UnreadCounter> = count.map { this }

        fun set(value: Int) = count.onNext(maxOf(0, value))

        fun reset() = set(0)

        /** Shows the current value again to every subscriber. */
        fun refresh() = count.onNext(unreadCount)

        /** A page listing these items was loaded, so they count as read. */
        fun register() = reset()

        fun addUnread(conversation: Conversation, delta: Int) = set(unreadCount + delta)
    }

    /** Remembers which me page entries are marked new and not clicked since. */
    class ShowNewTracker internal constructor() {
        private val entries = LinkedHashMap<String, MeEntry>()
        private val showNew = BehaviorSubject.createDefault(false)

        @Synchronized
        fun track(list: List<MeEntry>) {
            entries.clear()
            list.forEach { entries[it.id] = it }
            showNew.onNext(entries.values.any { it.showNew() })
        }

        @Synchronized
        fun markClicked(entry: MeEntry) {
            entries[entry.id] = entry
            showNew.onNext(entries.values.any { it.showNew() })
        }

        fun observe(): Observable<Boolean> = showNew.distinctUntilChanged()

        @Synchronized
        fun reset() {
            entries.clear()
            showNew.onNext(false)
        }
    }

    private val notificationStats = UnreadCounter()
    private val feedbackStats = UnreadCounter()
    private val showNewTracker = ShowNewTracker()

    @JvmStatic
    val badgeStats = UnreadCounter()

    @JvmStatic
    val systemNotificationStats = UnreadCounter()

    /** Loads the unread notification count once at start; a failed load keeps the old count. */
    @JvmStatic
    fun register() {
        // nobody logged in has nothing unread (the refused request would report an expired login)
        if (!UserManager.getInstance().isLoginUser) return
        NotificationApi.getUnreadStats()
                .subscribe({ notificationStats.set(it.unreadCount) }, {})
    }

    @JvmStatic
    fun observeUnreadCount(): Observable<Int> = notificationStats.changes().map { it.unreadCount }

    @JvmStatic
    fun observeShowNew(): Observable<Boolean> = showNewTracker.observe()

    @JvmStatic
    fun getShowNewTracker() = showNewTracker

    @JvmStatic
    fun getFeedbackStats() = feedbackStats

    /** On logout and account switch every count starts over. */
    @JvmStatic
    fun resetAll() {
        notificationStats.reset()
        feedbackStats.reset()
        badgeStats.reset()
        systemNotificationStats.reset()
        showNewTracker.reset()
    }
}
