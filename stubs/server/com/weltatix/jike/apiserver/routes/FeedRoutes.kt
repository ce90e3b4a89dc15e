package com.weltatix.jike.apiserver.routes

import com.google.gson.JsonObject
import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.Views

/**
 * The home feeds: the news feed (posts of the users one follows, of the topics one joined, and
 * one's own), the recommended feed (every post and question), the count of news-feed posts not
 * seen yet, the tracked events the app sends in batches (read marks kept per user) and the new-user guide's
 * notifications.
 */
object FeedRoutes : RouteModule {

    /** When each user last fetched the first page of the news feed. */
    class FeedState {
        val lastSeen = HashMap<String, Long>()
        /** the tracked events of each request, in the order they came (read marks are MARK_READ events) */
        val trackBatches = ArrayList<List<JsonObject>>()
        /** username to the ids of the items it has read */
        val readItems = HashMap<String, MutableSet<String>>()
        /** the users that were shown the new-user guide's notifications */
        val noviceGuideShown: MutableSet<String> = HashSet()
    }

    fun feedState(state: ServerState): FeedState = state.ext(FeedState::class.java) { FeedState() }

    fun newsFeed(state: ServerState, viewer: String): List<ServerState.Post> = state.locked {
        val followed = follows[viewer] ?: emptySet<String>()
        postsNewestFirst { p ->
            p.author == viewer || p.author in followed || (p.topicId != null && topics[p.topicId]?.subscribers?.contains(viewer) == true)
        }
    }

    private fun unseen(state: ServerState, me: String): Int {
        val seen = state.locked { feedState(this).lastSeen[me] ?: 0L }
        return newsFeed(state, me).count { it.createdAt > seen && it.author != me }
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
            // every post, and every question as a row in its message view
            val questions = call.state.locked { FeedPostRoutes.feedState(this).questions.values.toList() }
            val items = (call.state.postsNewestFirst() + questions).sortedByDescending { it.createdAt }
            Reply.ok(Views.page(items, call.str("loadMoreKey"), { it.id }) {
                if (it is FeedPostRoutes.Question) FeedPostRoutes.renderQuestion(call, it) + ("viewType" to "MESSAGE_VIEW") else Views.post(call.state, it as ServerState.Post, me)
            })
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
            Reply.success("newMessageCount" to unseen(call.state, call.me.username))
        }
        routes.user("/personalUpdate/unread") { call -> Reply.success("unreadCount" to unseen(call.state, call.me.username)) }
        routes.user("/noviceGuide/notifications/show") { call ->
            call.state.locked { feedState(this).noviceGuideShown += call.me.username }
            Reply.success()
        }
    }
}
