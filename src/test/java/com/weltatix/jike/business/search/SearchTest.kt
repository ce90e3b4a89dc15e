/*
 * Drives the search screens end to end against the test server. It covers typed suggestions, the
 * result pages, the start page's topic suggestions, the single-mode user search from the feed bar,
 * and the history kept in the app's database. openSearch opens the screen through Navigator as the
 * app does, and setKeyboardShown simulates the soft keyboard by changing the display's height.
 * Server state is filled before a screen opens, so the first requests already see it. A config set
 * for one test is removed in a finally block.
 */
package com.weltatix.jike.business.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.main.ui.topicdetail.TopicActivity
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.model.SearchRecord
import com.weltatix.jike.business.search.ui.SearchActivity
import com.weltatix.jike.business.search.ui.SearchSingleModeActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.room.RgAppDatabase
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w360dp-h640dp")
class SearchTest : AppTest() {

    /** The search screen as the app opens it (Navigator.openSearch), over a screen of the stack. */
    private fun openSearch(): SearchActivity {
        Navigator.openSearch(open(Intent(RuntimeEnvironment.getApplication(), Activity::class.java)), SearchParam.createIntegrated().build())
        return openStarted() as SearchActivity
    }

    /** What an open soft keyboard does to the window: its visible frame loses the lower part. */
    private fun setKeyboardShown(activity: Activity, shown: Boolean) {
        val display = ShadowDisplay.getDefaultDisplay()
        // Robolectric gives the display's size as the visible frame: a shorter display is a keyboard
        shadowOf(display).setHeight(if (shown) display.height / 2 else display.height * 2)
        activity.window.decorView.requestLayout()
        waitFor { true }
    }

    @Test
    fun searchShowsSuggestionsThenUsersTopicsAndPostsAndATopicOpens() {
        val me = loginAs()
        server.state.addUser("Alpaca")
        server.state.addTopic("Alps")
        server.state.addPost(me.username, "Alpine hike")
        val activity = openSearch()
        val input = activity.findViewById<EditText>(R.id.et_input_field)
        setKeyboardShown(activity, true)
        input.setText("Alp")
        val suggestions = activity.findViewById<View>(R.id.lay_suggestion)
        // The suggestions must hold the matching user and topic, each with its section label.
        waitFor { shownTexts(suggestions).containsAll(listOf("Alpaca", "用户", "Alps", "圈子")) }
        // The search action submits the typed text; the keyboard is then hidden before the result
        // pages are read.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        setKeyboardShown(activity, false)
        val results = activity.findViewById<View>(R.id.view_pager)
        waitFor { shownTexts(results).containsAll(listOf("Alpaca", "Alps", "Alpine hike")) }
        touch(rowOf(results, "Alps"))
        val topic = openStarted()
        assertEquals(TopicActivity::class.java, topic.javaClass)
        waitFor { "Alps" in shownTexts(topic.window.decorView) }
    }

    @Test
    fun startPageSuggestsTheMostJoinedTopicsAndOneOpensItsPage() {
        loginAs()
        val topic = server.state.addTopic("Origami")
        // Fifty subscribers make this topic the most joined, so it appears among the start page's
        // suggestions.
        server.state.locked { topic.subscribers += (1..50).map { "fan$it" } }
        val activity = openSearch()
        touch(rowOf(activity.findViewById(R.id.lay_start_page), "Origami"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("jike://page.jk/topic/${topic.id}", intent.dataString)
    }

    @Test
    fun startPageShowsASuggestedWordThatCarriesNoType() {
        loginAs()
        // The suggested word has a word and a link but no type field, under the topic key of the
        // searchSuggestionWords config.
        val words = mapOf("topic" to listOf(mapOf("word" to "Origami", "link" to "jike://page.jk/topic/x")))
        server.state.locked { configs["searchSuggestionWords"] = words }
        try {
            val activity = openSearch()
            waitFor { "Origami" in shownTexts(activity.findViewById(R.id.lay_start_page)) }
        } finally {
            // Removed in finally, so the config does not stay in the server state even when the
            // wait fails.
            server.state.locked { configs.remove("searchSuggestionWords") }
        }
    }

    @Test
    fun theFeedBarsSearchIconOpensUserSearchThatRefusesAnEmptyQueryThenFindsUsers() {
        loginAs()
        server.state.addUser("Alpaca")
        open(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        // The splash screen finishes after starting the main screen, which openStarted then
        // builds.
        waitFor { screens.last().get().isFinishing }
        val main = openStarted()
        touch(main.findViewById(R.id.iv_search))
        val activity = openStarted()
        assertEquals(SearchSingleModeActivity::class.java, activity.javaClass)
        val input = activity.findViewById<EditText>(R.id.et_input_field)
        // A query of only spaces is refused with a toast instead of being searched.
        input.setText("   ")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString() == "请输入想搜的词" }
        input.setText("Alp")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { "Alpaca" in shownTexts(activity.findViewById(R.id.view_pager)) }
    }

    /** The value of an app call that answers on the main thread. */
    private fun <T> io.reactivex.Observable<T>.await(): T {
        var value: T? = null
        // The caller gets the first value that arrives. If the observable completes without a
        // value, value stays null and the wait's condition is never met.
        subscribe { value = it }
        waitFor { value != null }
        return value!!
    }

    @Test
    fun historyKeepsOneRecordPerTrimmedKeywordNewestFirstUpToTen() {
        val repo = RgAppDatabase.obtainDatabase().getSearchHelper()
        val option = SearchParam.createIntegrated().build()
        fun save(vararg keywords: String) = keywords.forEach {
            repo.saveHistory(SearchRecord(SearchParam.createIntegrated().setKeyword(it).build())).await()
            // Keeps consecutive saves at distinct milliseconds, so their newest-first order is
            // well defined.
            Thread.sleep(2)
        }
        // Starts from an empty history for the integrated option, so earlier runs do not affect
        // the lists checked.
        repo.removeHistory(option).await()
        save(" cat ", "dog", "cat")
        // " cat " is trimmed to cat, and the later cat replaces that record instead of adding a
        // row. The list is therefore cat then dog, newest first.
        assertEquals(listOf("cat", "dog"), repo.queryHistory(option).await().map { it.keyword })
        save(*(1..10).map { "k$it" }.toTypedArray())
        // Ten more keywords push past the limit of ten: the list holds k10 down to k1, and cat and
        // dog are gone.
        assertEquals((10 downTo 1).map { "k$it" }, repo.queryHistory(option).await().map { it.keyword })
    }
}
