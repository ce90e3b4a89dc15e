package com.weltatix.jike.business.search

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowToast

class SearchTest : AppTest() {

    /** The search screen as the main screen's search bar opens it. */
    private fun openSearch(): SearchActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openSearch(host, SearchParam.createIntegrated().build())
        return Robolectric.buildActivity(SearchActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** What an open soft keyboard does to the window: its visible frame loses the lower part. */
    private fun showKeyboard(activity: Activity) {
        val decor = activity.window.decorView
        // Robolectric gives the display's size as the visible frame: a shorter display is a keyboard
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.height / 2)
        decor.requestLayout()
        waitFor { true }
    }

    @Test
    fun searchShowsSuggestionsThenUsersTopicsAndPosts() {
        val me = loginAs()
        server.state.addUser("Alpaca")
        server.state.addTopic("Alps")
        server.state.addPost(me.username, "Alpine hike")
        val activity = openSearch()
        val input = activity.findViewById<EditText>(R.id.et_input_field)
        showKeyboard(activity)
        input.setText("Alp")
        val suggestions = activity.findViewById<View>(R.id.lay_suggestion)
        waitFor { shownTexts(suggestions).containsAll(listOf("Alpaca", "用户", "Alps", "圈子")) }
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { shownTexts(activity.findViewById(R.id.view_pager)).containsAll(listOf("Alpaca", "Alps", "Alpine hike")) }
    }

    @Test
    fun startPageSuggestsTheMostJoinedTopics() {
        loginAs()
        val topic = server.state.addTopic("Origami")
        server.state.locked { topic.subscribers += (1..50).map { "fan$it" } }
        val activity = openSearch()
        waitFor { "Origami" in shownTexts(activity.window.decorView) }
    }

    @Test
    fun singleModeUserSearchRefusesEmptyQueryThenFindsUsers() {
        loginAs()
        server.state.addUser("Alpaca")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // as the feed's user search button opens it
        Navigator.openSearch(host, SearchParam.builder(SearchParam.SearchTab.USER).setWithEmpty(true).build())
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(SearchSingleModeActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(SearchSingleModeActivity::class.java, intent).setup().get()
        val input = activity.findViewById<EditText>(R.id.et_input_field)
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
            Thread.sleep(2)
        }
        repo.removeHistory(option).await()
        save(" cat ", "dog", "cat")
        assertEquals(listOf("cat", "dog"), repo.queryHistory(option).await().map { it.keyword })
        save(*(1..10).map { "k$it" }.toTypedArray())
        assertEquals((10 downTo 1).map { "k$it" }, repo.queryHistory(option).await().map { it.keyword })
    }
}
