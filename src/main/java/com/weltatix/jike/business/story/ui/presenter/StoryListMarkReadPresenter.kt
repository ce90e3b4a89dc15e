package com.weltatix.jike.business.story.ui.presenter

import com.weltatix.jike.business.comment.ui.presenter.ActivityTaskHost
import com.weltatix.jike.business.markread.MarkReadHandler
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.ui.activity.RgGenericActivity

/**
 * Read tracking of the story list: the story in view is being read; binding the next one ends
 * the read of the previous.
 */
class StoryListMarkReadPresenter(activity: RgGenericActivity<*>) {
    private val host = ActivityTaskHost(activity)

    fun bindStory(story: Story) {
        MarkReadHandler.lazyInstance.finishTask(host)
        MarkReadHandler.lazyInstance.markRead(host, story)
    }
}
