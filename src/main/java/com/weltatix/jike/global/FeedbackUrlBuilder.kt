/*
 * Builds feedback page addresses, putting the given post or story id into the query as is.
 */
package com.weltatix.jike.global

object FeedbackUrlBuilder {

    fun buildPostFeedbackUrl(postId: String) = "https://h5.app.example/user-feedback/#/?ref=copycat&postId=$postId"

    fun buildStoryFeedbackUrl(storyId: String) = "https://h5.app.example/user-feedback/#/?ref=copycat&storyId=$storyId"
}
