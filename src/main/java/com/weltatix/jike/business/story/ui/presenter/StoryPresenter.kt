/*
 * Reads a username or a story id from the launching intent and uses it to choose where stories
 * come from. A username gives that user's paged list. A story id gives that single story wrapped
 * as a one-item list. With neither, the result is empty. parseIntent has to run before the other
 * calls, since they depend on the fields it sets.
 */
package com.weltatix.jike.business.story.ui.presenter

import android.content.Intent
import com.weltatix.jike.core.domain.SuccessResponse
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.data.server.response.story.StoryListResponse
import com.weltatix.jike.event.UsernameHolder
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.model.api.StoryApi
import io.reactivex.Observable
import io.reactivex.functions.Function

class StoryPresenter {

    private var username: String? = null
    private var storyId: String? = null
    private var read = false

    fun parseIntent(intent: Intent): Boolean {
        username = intent.getStringExtra("username")
        storyId = Navigator.getIdExtra(intent)
        // The intent is accepted if either extra is non-empty.
        return !username.isNullOrEmpty() || !storyId.isNullOrEmpty()
    }

    fun fetchStories(loadMoreKey: Any?): Observable<StoryListResponse> {
        // The username takes priority over storyId. The single-story path ignores loadMoreKey.
        return username?.let { StoryApi.listUserStories(it, loadMoreKey) }
                ?: storyId?.let { StoryApi.getStory(it).map(ToStoryListResponse) }
                ?: Observable.empty()
    }

    fun markStoryRead(id: String): Observable<SuccessResponse> {
        return StoryApi.readStory(id)
                .doOnNext {
                    // The read flag makes the UsernameHolder event post at most once per
                    // presenter, on the first response emitted for a username-based session.
                    if (!read && username != null) {
                        EventBusHelper.post(UsernameHolder(username!!))
                        read = true
                    }
                }
    }

    /**
     * Returns false when there is no username.
     */
    fun isUserFiltered() = username?.let {
        UserManager.getInstance().isCurrentUsername(it)
    } == true

    private object ToStoryListResponse : Function<Story, StoryListResponse> {
        override fun apply(story: Story): StoryListResponse {
            return story.toStoryListResponse()
        }

        private fun Story.toStoryListResponse() = StoryListResponse().also {
            it.data.add(this)
        }
    }
}
