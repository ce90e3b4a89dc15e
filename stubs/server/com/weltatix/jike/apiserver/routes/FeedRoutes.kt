package com.weltatix.jike.apiserver.routes

import com.google.gson.JsonObject
import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.Views

/**
 * The home feeds: the news feed (posts of the users one follows, of the topics one joined, and
 * one's own), the recommended feed (every post), the count of news-feed posts not seen yet, and
 * the tracked events the app sends in batches (read marks kept per user).
 */
object FeedRoutes : RouteModule {

    /** When each user last fetched the first page of the news feed. */
    class FeedState {
        val lastSeen = HashMap<String, Long>()
        /** the tracked events of each request, in the order they came (read marks are MARK_READ events) */
        val trackBatches = ArrayList<List<JsonObject>>()
        /** username to the ids of the items it has read */
        val readItems = HashMap<String, MutableSet<String>>()
    }

    fun feedState(state: ServerState): FeedState = state.ext(FeedState::class.java) { FeedState() }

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
            if (key == null) call.state.locked { feedState(this).lastSeen[me] = System.currentTimeMillis() }
            Reply.ok(Views.page(newsFeed(call.state, me), key, { it.id }) { Views.post(call.state, it, me) })
        }
        routes.user("/recommendFeed/list") { call ->
            val me = call.me.username
            Reply.ok(Views.page(call.state.postsNewestFirst(), call.str("loadMoreKey"), { it.id }) { Views.post(call.state, it, me) })
        }
        routes.user("/misc/trackEvents") { call ->
            val events = call.json("events")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }
                    ?: throw Reply.Failure(Reply.error(400, "缺少参数 events"))
            call.state.locked {
                val fs = feedState(this)
                fs.trackBatches += events
                events.filter { it.get("event")?.asString == "MARK_READ" }
                        .mapNotNull { it.getAsJsonObject("properties")?.get("itemId")?.asString }
                        .forEach { fs.readItems.getOrPut(call.me.username) { HashSet() }.add(it) }
            }
            Reply.success()
        }
        routes.user("/newsFeed/countUnreads") { call ->
            val me = call.me.username
            val seen = call.state.locked { feedState(this).lastSeen[me] ?: 0L }
            Reply.success("newMessageCount" to newsFeed(call.state, me).count { it.createdAt > seen && it.author != me })
        }
    }
}
