package com.weltatix.jike.apiserver.routes

import com.weltatix.jike.apiserver.Call
import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.Views

/**
 * The account paths besides the logins of AuthRoutes (code check, phone binding, passwords, the
 * invitation gate, ), the pre-login guide and tips, short links for share cards, and places:
 * POIs near a location or matching a keyword, one POI, the posts at a POI, the reported location.
 * A user's footprint (the places of the profile map) and the apk of the upgrade check. Everything
 * answers from the server state ([LoginState] keeps this file's own part of it).
 */
object LoginRoutes : RouteModule {

    /** A place; [lng]/[lat] in degrees. */
    class Poi(val id: String, val name: String, val address: String, val lng: Double, val lat: Double,
              val pictureUrl: String? = null)

    class LoginState {
        /** Phones ("areaCode phone") whose SMS code was checked, with when (for forgetPassword). */
        val verifiedPhones = HashMap<String, Long>()
        var noviceGuideOn = false
        var topicSubscriptionOn = false
        var noviceGuideHybridUrl: String? = null
        /** tip type (a key of the app's Tips, e.g. NOVICE_GUIDE_TO_TOPIC_TIP) to its tip: {"text", "duration"} */
        val tips = LinkedHashMap<String, Map<String, Any?>>()
        /** topic id to the tip (TOPIC_POST_DRAFT_TIP) shown while a post to that topic is written */
        val draftTips = HashMap<String, Map<String, Any?>>()
        val shortUrls = LinkedHashMap<String, String>()
        val pois = LinkedHashMap<String, Poi>()
        /** post id -> the id of the POI it was posted at */
        val postPois = LinkedHashMap<String, String>()
        /** username -> the last location the app reported ("lng,lat") */
        val locations = HashMap<String, String>()
        /** username -> ids of the POIs the user has been to (the profile's footprint map) */
        val footprints = HashMap<String, MutableList<String>>()
        /** the apk the upgrade check points at (its download url is <server>/upgrade/apk) */
        var apk: String = ""
    }

    fun of(state: ServerState) = state.ext(LoginState::class.java) { LoginState() }

    /** A verified phone may set a new password within this time. */
    private const val VERIFIED_MILLIS = 10 * 60 * 1000L

    private fun phoneKey(areaCode: String?, phone: String) = "${areaCode ?: "+86"} $phone"

    override fun register(routes: RouteTable) {
        routes.open("/users/verifySmsCode") { call ->
            val areaCode = call.str("areaCode")
            val phone = call.need("mobilePhoneNumber")
            if (!call.state.checkSmsCode(areaCode, phone, call.str("smsCode"))) {
                return@open Reply.error(400, "验证码错误")
            }
            call.state.locked { of(this).verifiedPhones[phoneKey(areaCode, phone)] = System.currentTimeMillis() }
            val user = call.state.userByPhone(areaCode, phone)
            Reply.success("needSetPassword" to (user == null || user.password == null))
        }
        routes.open("/users/forgetPassword") { call ->
            val areaCode = call.str("areaCode")
            val phone = call.need("mobilePhoneNumber")
            val password = call.need("newPassword")
            val verifiedAt = call.state.locked { of(this).verifiedPhones.remove(phoneKey(areaCode, phone)) }
            if (verifiedAt == null || System.currentTimeMillis() - verifiedAt > VERIFIED_MILLIS) {
                return@open Reply.error(403, "请先验证手机号")
            }
            val user = call.state.userByPhone(areaCode, phone) ?: return@open Reply.error(404, "该手机号未注册")
            call.state.locked { user.password = password }
            AuthRoutes.login(call, user)
        }
        routes.user("/users/resetPassword") { call ->
            val password = call.need("newPassword")
            call.state.locked { call.me.password = password }
            Reply.success()
        }
        routes.open("/users/checkOccupied") { call ->
            val owner = call.state.userByPhone(call.str("areaCode"), call.need("mobilePhoneNumber"))
            val occupied = owner != null && owner.username != call.user?.username
            // a number can move to this account unless its owner would be left without a way in
            val bindable = owner == null || owner.password != null
            Reply.success("data" to linkedMapOf("isOccupied" to occupied, "isBindable" to bindable,
                    "unbindableReason" to if (bindable) null else "该手机号是另一帐号唯一的登录方式，不能解绑"))
        }
        routes.user("/users/bindMobilePhone") { call ->
            val areaCode = call.str("areaCode")
            val phone = call.need("mobilePhoneNumber")
            if (!call.state.checkSmsCode(areaCode, phone, call.str("smsCode"))) {
                return@user Reply.error(400, "验证码错误")
            }
            val me = call.me
            call.state.locked {
                userByPhone(areaCode, phone)?.takeIf { it !== me }?.let { other ->
                    other.areaCode = null
                    other.phone = null
                }
            }
            call.state.setPhone(me, areaCode, phone)
            Reply.success("needSetPassword" to (me.password == null))
        }
        routes.user("/users/changeDeprecatedNumber") { call ->
            // the page that walks the user through replacing a number they no longer use
            Reply.ok(linkedMapOf("link" to call.request.requestUrl?.newBuilder()
                    ?.encodedPath("/pages/changeDeprecatedNumber")?.query(null)
                    ?.addQueryParameter("username", call.me.username)?.build()?.toString()))
        }
        routes.open("/users/isAllowLoginJellow") { call ->
            // only accounts that exist may log in; others are sent to the invitation form
            val user = call.str("mobilePhoneNumber")?.let { call.state.userByPhone(call.str("areaCode"), it) }
                    ?: call.str("username")?.let { name -> call.state.locked { users[name] } }
            if (user == null) Reply.error(403, "需要邀请才能登录") else Reply.success()
        }
        routes.open("/noviceGuide/getChannel") { call ->
            val s = of(call.state)
            call.state.locked {
                Reply.success("data" to linkedMapOf("noviceGuideOn" to s.noviceGuideOn,
                        "noviceGuideHybridUrl" to s.noviceGuideHybridUrl, "topicSubscriptionOn" to s.topicSubscriptionOn))
            }
        }
        // the asked types, each to its tip; the draft tip is the one of the topic asked for
        routes.open("/tips/show") { call ->
            val types = call.json("types")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
            Reply.success("data" to call.state.locked {
                types.associateWith { if (it == "TOPIC_POST_DRAFT_TIP") of(this).draftTips[call.str("topicId")] else of(this).tips[it] }
            })
        }
        routes.open("/shortUrl/shorten") { call ->
            val url = call.need("url")
            val id = call.state.locked {
                val urls = of(this).shortUrls
                urls.entries.firstOrNull { it.value == url }?.key ?: newId().takeLast(8).also { urls[it] = url }
            }
            val short = call.request.requestUrl?.newBuilder()?.encodedPath("/shortUrl/open")?.query(null)
                    ?.addQueryParameter("id", id)?.build()?.toString()
            Reply.success("url" to short)
        }
        routes.open("/shortUrl/open") { call ->
            val target = call.state.locked { of(this).shortUrls[call.need("id")] } ?: return@open Reply.error(404, "链接不存在")
            Reply.text(302, "").withHeaders("Location" to target)
        }
        routes.open("/lbs/regeo") { call ->
            val (lng, lat) = location(call) ?: return@open Reply.error(400, "缺少参数 location")
            Reply.ok(linkedMapOf("data" to nearest(call.state, lng, lat).map { poi(it) }, "loadMoreKey" to null))
        }
        routes.open("/lbs/around") { call ->
            val (lng, lat) = location(call) ?: return@open Reply.error(400, "缺少参数 location")
            val keyword = call.str("keywords").orEmpty()
            val all = nearest(call.state, lng, lat).filter { keyword.isEmpty() || it.name.contains(keyword) || it.address.contains(keyword) }
            val from = call.int("loadMoreKey") ?: 0
            val page = all.drop(from).take(PAGE)
            val next = (from + page.size).takeIf { it < all.size }
            Reply.ok(linkedMapOf("data" to page.map { poi(it) }, "loadMoreKey" to next))
        }
        routes.open("/lbs/poi") { call ->
            val poi = call.state.locked { of(this).pois[call.need("id")] } ?: return@open Reply.error(404, "地点不存在")
            Reply.success("data" to poi(poi))
        }
        routes.user("/lbs/location") { call ->
            val location = call.need("location")
            call.state.locked { of(this).locations[call.me.username] = location }
            Reply.success()
        }
        routes.user("/footprint-service/footprints/show") { call ->
            val name = call.str("username") ?: call.me.username
            val places = call.state.locked { of(this).footprints[name].orEmpty().mapNotNull { of(this).pois[it] } }
            Reply.success("data" to footprint(places))
        }
        routes.open("/upgrade/apk") { call ->
            val apk = call.state.locked { of(this).apk }
            if (apk.isEmpty()) Reply.error(404, "没有安装包") else Reply.text(200, apk)
        }
        routes.open("/poiPosts/list") { call ->
            val poiId = call.need("poiId")
            val s = of(call.state)
            val viewer = call.user?.username
            val here = call.state.locked { s.pois[poiId] } ?: return@open Reply.error(404, "地点不存在")
            // posts at the place first, then posts at places around it (nearest first)
            val posts = call.state.locked {
                val at = s.postPois.filter { it.value == poiId }.keys.mapNotNull { posts[it] }.sortedByDescending { it.createdAt }
                val around = s.postPois.filter { it.value != poiId }.mapNotNull { (postId, id) -> posts[postId]?.let { it to s.pois[id] } }
                        .filter { it.second != null }
                        .sortedBy { distance(here.lng, here.lat, it.second!!.lng, it.second!!.lat) }
                        .map { it.first }
                at to around
            }
            val from = call.int("loadMoreKey") ?: 0
            fun render(p: ServerState.Post) = Views.post(call.state, p, viewer).toMutableMap().apply {
                call.state.locked { s.postPois[p.id]?.let { s.pois[it] } }?.let { put("poi", poi(it)) }
            }
            // the first page holds the posts at the place, later pages the posts around it
            val atPage = if (from == 0) posts.first else emptyList()
            val aroundPage = posts.second.drop(from).take(PAGE)
            val next = (from + aroundPage.size).takeIf { it < posts.second.size }
            Reply.ok(linkedMapOf("success" to true,
                    "data" to linkedMapOf("poiPosts" to atPage.map { render(it) }, "aroundPosts" to aroundPage.map { render(it) }),
                    "loadMoreKey" to next))
        }
    }

    private const val PAGE = 20

    /** A GeoJSON point feature of a POI. */
    private fun feature(p: Poi) = linkedMapOf("type" to "Feature", "properties" to linkedMapOf("name" to p.name),
            "geometry" to linkedMapOf("type" to "Point", "coordinates" to listOf(p.lng, p.lat)))

    /** The Footprint shape (map/data): the places as points, framed by their bounding box. */
    fun footprint(places: List<Poi>): Map<String, Any?> {
        if (places.isEmpty()) return linkedMapOf("featureCollection" to linkedMapOf("type" to "FeatureCollection", "features" to emptyList<Any>()))
        val w = places.minOf { it.lng }
        val e = places.maxOf { it.lng }
        val s = places.minOf { it.lat }
        val n = places.maxOf { it.lat }
        val center = Poi("center", "", "", (w + e) / 2, (s + n) / 2)
        return linkedMapOf(
                "center" to feature(center),
                "envelope" to linkedMapOf("type" to "Feature", "geometry" to linkedMapOf("type" to "Polygon",
                        "coordinates" to listOf(listOf(listOf(w, s), listOf(e, s), listOf(e, n), listOf(w, n), listOf(w, s))))),
                "featureCollection" to linkedMapOf("type" to "FeatureCollection", "features" to places.map { feature(it) }))
    }

    /** The request's "location" ("lng,lat"). */
    private fun location(call: Call): Pair<Double, Double>? {
        val parts = call.str("location")?.split(",") ?: return null
        val lng = parts.getOrNull(0)?.toDoubleOrNull() ?: return null
        val lat = parts.getOrNull(1)?.toDoubleOrNull() ?: return null
        return lng to lat
    }

    private fun nearest(state: ServerState, lng: Double, lat: Double): List<Poi> = state.locked {
        of(this).pois.values.sortedBy { distance(lng, lat, it.lng, it.lat) }
    }

    /** Great-circle distance in metres. */
    fun distance(lng1: Double, lat1: Double, lng2: Double, lat2: Double): Double {
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
        return 2 * r * Math.asin(Math.sqrt(a))
    }

    /**
     * The Poi shape of data/server/meta/Poi. Its payload is what a new post sends back as its
     * "poi" (SendingOriginalPost): the place without the payload.
     */
    fun poi(p: Poi): Map<String, Any?> = linkedMapOf<String, Any?>("poiId" to p.id, "name" to p.name, "formattedAddress" to p.address,
            "pictureUrl" to p.pictureUrl, "location" to listOf(p.lng, p.lat)).let { it + ("payload" to it) }
}
