/*
 * Checks the story tag's drag and pinch math on plain Android types under Robolectric. A 1000 by
 * 1000 border stands for the story.
 */
package com.weltatix.jike.business.story.tag

import android.app.Application
import android.graphics.Matrix
import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoryTagTransformerTest {

    private val border = Rect(0, 0, 1000, 1000)

    @Test
    fun dragMovesTheTagButNotItsCentreOutOfTheStory() {
        val tag = StoryTagTransformer(Rect(100, 100, 200, 150))
        tag.setLastX(150f)
        tag.setLastY(120f)
        // The drag goes from (150, 120) to (450, 520), a move of (300, 400). The tag's centre
        // therefore moves from (150, 125) to (450, 525).
        tag.pan(450f, 520f, border)
        assertEquals(450f, tag.getCenterPoint().first, 0.01f)
        assertEquals(525f, tag.getCenterPoint().second, 0.01f)
        assertTrue(tag.containsPoint(450f to 525f))
        assertFalse(tag.containsPoint(150f to 125f))
        // a move that would put the centre outside the border is dropped
        tag.pan(2000f, 520f, border)
        assertEquals(450f, tag.getCenterPoint().first, 0.01f)
    }

    @Test
    fun pinchZoomIsClampedToSixTimes() {
        val tag = StoryTagTransformer(Rect(100, 100, 200, 150))
        tag.zoomBy(10f, 0f)
        // Factors of 10 and then 1000 would give far more than 6, but the scale stops at 6.
        tag.zoomBy(1000f, 0f)
        val values = FloatArray(9)
        tag.transform.getValues(values)
        assertEquals(6f, values[Matrix.MSCALE_X], 0.01f)
    }
}
