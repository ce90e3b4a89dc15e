/*
 * Defines the four singleton states that StoryEditController switches between.
 */
package com.weltatix.jike.business.story.ui.edit

sealed class StoryEditState {
    object IdleState : StoryEditState()

    object CameraState : StoryEditState()

    object TextEditState : StoryEditState()

    object TextDeleteState : StoryEditState()
}
