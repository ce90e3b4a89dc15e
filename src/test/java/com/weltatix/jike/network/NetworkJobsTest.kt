/*
 * Runs the app's own request code against the shared API server replacement: AccountApi,
 * RequestFactory, the token refresher, HTTP DNS and the Room database. Requests are Rx
 * Observables. await subscribes a TestObserver and runs the main looper until the Observable
 * terminates, since answers are delivered there. The server keeps its state between tests, so each
 * test makes its own users and adds a route only if it is missing. After every test the looper's
 * clock moves 5 s so the refresher's guard is cleared before the next request.
 */
package com.weltatix.jike.network

import android.os.Looper
import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.business.login.domain.AutoUser
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.model.SearchRecord
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.model.room.RgAppDatabase
import com.weltatix.jike.network.dns.OkDns
import com.weltatix.jike.network.ex.HttpException
import com.weltatix.jike.network.token.TokenStore
import com.weltatix.jike.testing.AppTest
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The network jobs: requests through the app's request code against the API server replacement. */
class NetworkJobsTest : AppTest() {

    /** Lets the token refresher's 5 s guard run out, as it does between requests in the app. */
    @After
    fun settle() {
        // idleFor advances the looper's clock, so the delayed post that clears the guard runs
        // without a real 5 s wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    /**
     * waitFor keeps running the main looper so results posted there arrive. An Observable that
     * never terminates fails after waitFor's 10 s.
     */
    private fun <T> await(observable: Observable<T>): TestObserver<T> = observable.test().also { waitFor { it.isTerminated } }

    /** Logs in; the start's logged-out unread call failed its refresh, so its guard runs out first. */
    private fun login(): String = loginAs("Ann").username.also {
        // The short real sleep gives the failed start-up refresh time to post its guard before
        // settle moves the clock past it.
        Thread.sleep(300)
        settle()
    }

    /**
     * single() fails unless exactly one error arrived, and the cast fails if that error is not an
     * HttpException.
     */
    private fun httpError(observable: Observable<*>) = await(observable).errors().single() as HttpException

    @Test
    fun requestCarriesTheTokenAndParsesIntoTheResponseClass() {
        login()
        val profile = await(AccountApi.getProfile(null)).values().single()
        assertEquals("Ann", profile.user.screenName())
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheRequestRetried() {
        login()
        val oldToken = TokenStore.accessToken
        // With every access token invalid, the profile can only come back after a refresh and a
        // retry. The stored token changing shows the refresh happened.
        server.state.expireAccessTokens()
        assertEquals("Ann", await(AccountApi.getProfile(null)).values().single().user.screenName())
        assertNotEquals(oldToken, TokenStore.accessToken)
    }

    @Test
    fun errorAnswerBecomesHttpExceptionWithTheServersMessage() {
        // There is no login here. The wrong password makes the server answer 400, and its message
        // is read from the parsed error body.
        val error = httpError(AccountApi.loginWithPhoneAndPassword("+86", "13900000000", "wrong"))
        assertEquals(400, error.statusCode)
        assertEquals("手机号或密码错误", error.response.error)
    }

    @Test
    fun httpDnsResolvesThroughTheReplacementAndKeepsTheRecord() {
        server.state.locked { dnsRecords["feed.jellow.test"] = listOf("10.1.2.3") }
        assertEquals(listOf("10.1.2.3"), OkDns.instance.lookup("feed.jellow.test").map { it.hostAddress })
        // within its TTL the cached record answers, not the server
        server.state.locked { dnsRecords["feed.jellow.test"] = listOf("10.9.9.9") }
        assertEquals(listOf("10.1.2.3"), OkDns.instance.lookup("feed.jellow.test").map { it.hostAddress })
    }

    @Test
    fun roomDatabaseKeepsWhatTheAppWrites() {
        val search = RgAppDatabase.obtainDatabase().getSearchHelper()
        // The keyword is padded with spaces on both sides so the check below shows the saved
        // record is trimmed.
        val topics = SearchParam.builder(SearchParam.SearchTab.TOPIC).setKeyword(" cats ").build()
        await(search.saveHistory(SearchRecord(topics)))
        await(search.saveHistory(SearchRecord(SearchParam.builder(SearchParam.SearchTab.USER).setKeyword("dogs").build())))
        // kept per search type, the keyword trimmed
        assertEquals(listOf("cats"), await(search.queryHistory(topics)).values().single().map { it.keyword })
    }

    @Test
    fun staleAutoUserCredentialsEndTheLoginWithoutError() {
        val user = server.state.addUser("Bob", password = "pw")
        val autoUser = JsonUtil.fromJson("""{"username":"${user.username}","password":"old"}""", AutoUser::class.java)
        // The login completes with neither a value nor an error when the saved password no longer
        // matches.
        await(AccountApi.loginWithAutoUser(autoUser)).assertNoErrors().assertNoValues()
    }

    @Test
    fun deadRefreshTokenEndsInUnauthorized() {
        // closeSessions ends the user's sessions on the server, so the refresh fails too and the
        // request ends with 401.
        server.state.closeSessions(login())
        assertEquals(401, httpError(AccountApi.getProfile(null)).statusCode)
    }

    @Test
    fun notFoundAnswerBodyIsNotParsed() {
        login()
        val error = httpError(AccountApi.getProfile("nobody"))
        assertEquals(404, error.statusCode)
        // A 404 keeps its status code but its body is not parsed, so response is null.
        assertNull(error.response)
    }

    @Test
    fun conflictAnswerWithoutABodyEndsInAnErrorNotACrash() {
        login()
        // Routes live on the shared server, so the 409 route is added only if an earlier test has
        // not added it. Its reply has no body.
        if (server.routes["/sso/conflict"] == null) server.routes.open("/sso/conflict") { Reply(409, null) }
        assertEquals(409, httpError(RequestFactory.jsonRequest(Any::class.java).request("/sso/conflict")).statusCode)
        // the sign-in expiry step runs on the main thread
        shadowOf(Looper.getMainLooper()).idle()
    }
}
