package com.weltatix.jike.apiserver.routes

import com.weltatix.jike.apiserver.Call
import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.Views
import java.util.Base64

/**
 * What the picture, media, video and debug screens ask (screens part): avatar likes, the media
 * address exchange of the players (/mediaMeta/interactive), related videos and the recommendation
 * experiments of the debug screen. Answers come from the server's state and [ScreensState].
 */
object ScreensRoutes : RouteModule {

    /**
     * The playable address of a post's audio or video. With [source] set, the address is only told
     * after the client fetched the source from the server and sent it back (the multi-step
     * exchange of MediaProcessionClient); [fetches] counts those source fetches.
     */
    class Media(val postId: String, val url: String, val source: String? = null,
                val headers: Map<String, String> = emptyMap()) {
        var fetches = 0
    }

    class Video(val url: String, val thumbnailUrl: String, val duration: Long, val width: Int, val height: Int)

    class ScreensState {
        /** username to the usernames that like its avatar */
        val avatarLikes = HashMap<String, MutableSet<String>>()
        /** usernames whose avatar cannot be liked */
        val unlikeableAvatars: MutableSet<String> = HashSet()
        /** post id to its media address */
        val media = LinkedHashMap<String, Media>()
        /** post id to its video */
        val videos = LinkedHashMap<String, Video>()
        /** experiment name to its group names, as the recommendation service runs them */
        val experiments = LinkedHashMap<String, List<String>>()
    }

    fun of(state: ServerState) = state.ext(ScreensState::class.java) { ScreensState() }

    /** Gives a post a video (tests and the start command; the app only plays them). */
    fun addVideo(state: ServerState, postId: String, video: Video) = state.locked { of(this).videos[postId] = video }

    fun addMedia(state: ServerState, media: Media) = state.locked { of(this).media[media.postId] = media }

    override fun register(routes: RouteTable) {
        routes.user("/avatars/getAvatarStatus") { call ->
            val username = call.need("username")
            val status = call.state.locked {
                if (username !in users) throw Reply.Failure(Reply.error(404, "用户不存在"))
                val screens = of(this)
                linkedMapOf("id" to username, "avatarLikeable" to (username !in screens.unlikeableAvatars),
                        "liked" to (call.me.username in screens.avatarLikes[username].orEmpty()))
            }
            Reply.success("data" to status)
        }
        for (like in listOf(true, false)) {
            routes.user(if (like) "/avatars/like" else "/avatars/unlike") { call ->
                val username = call.need("id")
                call.state.locked {
                    val screens = of(this)
                    if (username !in users) throw Reply.Failure(Reply.error(404, "用户不存在"))
                    if (username in screens.unlikeableAvatars) throw Reply.Failure(Reply.error(403, "该头像不能点赞"))
                    val likes = screens.avatarLikes.getOrPut(username) { LinkedHashSet() }
                    if (like) likes += call.me.username else likes -= call.me.username
                }
                Reply.success()
            }
        }
        routes.open("/mediaMeta/interactive") { call -> interactive(call) }
        routes.open("/mediaMeta/source") { call ->
            val media = media(call)
            call.state.locked { media.fetches++ }
            Reply.text(200, media.source ?: throw Reply.Failure(Reply.error(404, "no source")))
        }
        routes.user("/related/video") { call ->
            val id = call.need("id")
            val related = call.state.locked {
                val videos = of(this).videos
                val topic = posts[id]?.topicId
                // videos of the same topic first, then the others, newest first
                posts.values.filter { it.id != id && it.id in videos }
                        .sortedWith(compareBy<ServerState.Post>({ it.topicId != topic || topic == null }, { -it.createdAt }))
            }
            Reply.ok(Views.page(related, call.str("loadMoreKey"), { it.id }) { renderVideoPost(call, it) })
        }
        // the public IP and its carrier, which the network diagnosis (NetworkDiagnoser) looks up:
        // the replacement answers for its own address
        routes.open("/") { Reply.ok(mapOf("ip" to LOCAL_IP)) }
        routes.open("/$LOCAL_IP") { Reply.text(200, "[\"本机\",\"局域网\",\"\",\"\",\"\"]") }
        routes.user("/recommend/abtest/listGroups") { call ->
            val experiments = call.state.locked { of(this).experiments.toMap() }
            Reply.ok(experiments.map { (name, groups) ->
                linkedMapOf("experimentName" to name, "groups" to groups.map { mapOf("groupName" to it) })
            })
        }
    }

    private const val LOCAL_IP = "127.0.0.1"

    private fun media(call: Call): Media {
        val id = call.need("id")
        return call.state.locked { of(this).media[id] } ?: throw Reply.Failure(Reply.error(404, "no media for $id"))
    }

    /**
     * First call: the address, or for a media with a source the step "resolve" and where to fetch
     * the source. Then func=resolve with the fetched source as body tells the address; a wrong
     * body and func=fallback (the fetch failed) ask the client to try again.
     */
    private fun interactive(call: Call): Reply {
        val media = media(call)
        val answer = linkedMapOf<String, Any?>("headers" to media.headers)
        val func = call.str("func")
        val resolved = media.source == null || (func == "resolve" &&
                call.str("body")?.let { String(Base64.getMimeDecoder().decode(it)) } == media.source)
        if (resolved) {
            answer["url"] = media.url
        } else {
            val base = call.request.requestUrl!!.newBuilder().encodedPath("/mediaMeta/source").query(null)
                    .addQueryParameter("id", media.postId).build()
            answer["url"] = base.toString()
            answer["next"] = "resolve"
        }
        return Reply.ok(answer)
    }

    private fun renderVideoPost(call: Call, post: ServerState.Post): Map<String, Any?> {
        val view = Views.post(call.state, post, call.user?.username).toMutableMap()
        videoView(call.state, post.id)?.let { view["video"] = it }
        return view
    }

    /** The "video" field of a post that has a video (post views of other route files add it too). */
    fun videoView(state: ServerState, postId: String): Map<String, Any?>? = state.locked { of(this).videos[postId] }?.let {
        linkedMapOf("image" to Views.picture(ServerState.Picture(it.thumbnailUrl, it.width, it.height)),
                "duration" to it.duration, "width" to it.width, "height" to it.height)
    }
}
