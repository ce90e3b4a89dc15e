package com.weltatix.jike.global

import android.content.Context
import android.os.Bundle
import com.weltatix.jike.business.story.ui.StoryEditFragment
import io.reactivex.functions.Consumer

/**
 * Opens the story editor full screen (it has its own bar) with the given bundle, whatever value is
 * emitted.
 */
class StoryOpener(val context: Context, val bundle: Bundle?) : Consumer<Any> {

    override fun accept(p1: Any?) {
        Navigator.openFullScreenFragment(context, StoryEditFragment::class.java, bundle)
    }
}
