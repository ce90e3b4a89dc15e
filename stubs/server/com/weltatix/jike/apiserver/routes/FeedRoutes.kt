package com.weltatix.jike.apiserver.routes

import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.Views

/**
 * The home feeds: the news feed (posts of the users one follows, of the topics one joined, and
 * one's own), the recommended feed (every post) and the count of news-feed posts not seen yet.
 */
object FeedRoutes : RouteModule {

    /** When each user last fetched the first page of the news feed. */
    class FeedState {
        val lastSeen = HashMap<String, Long>()
    }

    fun newsFeed(state: ServerState, viewer: String): List<ServerState.Post> = state.locked {
        val followed = follows[viewer] ?: emptySet<String>()
        postsNewestFirst { p ->
            p.author == viewer || p.author in followed || (p.topicId != null && topics[p.topicId]?.subscribers?.contains(viewer) == true)
        }
    }

    override fun register(routes: RouteTable) {
        routes.user("/newsFeed/list") { call ->
            val me = call.me.username
            val key = call.str("loadMoreKey")
            if (key == null) call.state.locked { ext(FeedState::class.java) { FeedState() }.lastSeen[me] = System.currentTimeMillis() }
            Reply.ok(Views.page(newsFeed(call.state, me), key, { it.id }) { Views.post(call.state, it, me) })
        }
        routes.user("/recommendFeed/list") { call ->
            val me = call.me.username
            Reply.ok(Views.page(call.state.postsNewestFirst(), call.str("loadMoreKey"), { it.id }) { Views.post(call.state, it, me) })
        }
        routes.user("/newsFeed/countUnreads") { call ->
            val me = call.me.username
            val seen = call.state.locked { ext(FeedState::class.java) { FeedState() }.lastSeen[me] ?: 0L }
            Reply.success("newMessageCount" to newsFeed(call.state, me).count { it.createdAt > seen && it.author != me })
        }
    }
}
