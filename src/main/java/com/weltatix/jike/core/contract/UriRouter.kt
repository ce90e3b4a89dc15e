/*
 * Describes URI routes that send a path to either an Activity class or a lambda, along with a
 * router contract whose default routes and dispatch do nothing. A Route can only be made through
 * Route.Builder, which collects the target, extras, an optional condition and a matching mode,
 * then counts the path's segments in build. Route.matches checks that the route path appears in
 * the URI path between slashes, then compares the URI's segment count with the stored count
 * according to the mode. Routes are equal by path alone, so a HashSet keeps one route per path.
 */
package com.weltatix.jike.core.contract

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.weltatix.jike.core.BaseActivity

interface UriRouter : Component {
    val routes: HashSet<Route>
        get() = HashSet()

    fun dispatch(intent: Intent, uri: Uri) {
    }

    interface UriHandler {
        fun dispatch(intent: Intent, uri: Uri)
    }

    class Route private constructor() {
        var path: String? = null
        var segmentCount: Int = 0
        var targetClass: Class<out BaseActivity>? = null
        var action: ((context: Context, intent: Intent) -> Unit)? = null
        var trailingSegment: Boolean = false
        var strict: Boolean = false
        var extras: Map<String, Any> = emptyMap()
        var condition: (() -> Boolean)? = null

        // strict: exactly segmentCount segments; trailingSegment: exactly one more; otherwise either
        fun matches(uri: Uri?): Boolean {
            // With path "user" (segmentCount 1), strict accepts "/user" only, trailing accepts
            // "/user/42" only, and the default accepts both; "/user/42/x" fails all three.
            if (strict) {
                return matchesPath(uri, path!!) && uri!!.pathSegments.size == segmentCount
            }
            if (trailingSegment) {
                return matchesPath(uri, path!!) && uri!!.pathSegments.size == (segmentCount + 1)
            }
            return matchesPath(uri, path!!) && (uri!!.pathSegments.size == segmentCount || uri.pathSegments.size == segmentCount + 1)
        }

        override fun equals(other: Any?): Boolean {
            return if (other is Route) {
                // Only the path is compared, case-sensitively, so two routes for one path but with
                // different targets or extras count as equal.
                path == other.path
            } else {
                false
            }
        }

        override fun hashCode(): Int {
            var result = 17
            // Built from path alone to agree with equals; it throws if path is null, which a
            // Builder-made route never has.
            result = 31 * result + path!!.hashCode()
            return result
        }

        companion object {

            fun matchesPath(uri: Uri?, path: String): Boolean {
                val uriPath = uri?.path
                if (uri == null || uriPath == null) {
                    return false
                }
                // Case is ignored, and the route path may sit anywhere in the URI path as long as
                // slashes or the path's ends bound it, e.g. "user" matches "/a/user/b".
                return uriPath.startsWith(path + "/", true)
                        || uriPath.contains("/$path/", true)
                        || uriPath.endsWith("/$path", true)
                        || uriPath.equals(path, true)
            }
        }

        class Builder {

            private var path: String? = null
            private var trailingSegment: Boolean = false
            private var strict: Boolean = false
            private var condition: (() -> Boolean)? = null
            private var targetClass: Class<out BaseActivity>? = null
            private var action: ((context: Context, intent: Intent) -> Unit)? = null
            private val extras: HashMap<String, Any>

            /**
             * A class route leaves action null, and the lambda constructor below leaves
             * targetClass null, so each route has exactly one of the two.
             */
            constructor(path: String, clazz: Class<out BaseActivity>) {
                this.extras = HashMap()
                this.path = path
                this.targetClass = clazz
            }

            constructor(path: String, action: (context: Context, intent: Intent) -> Unit) {
                this.extras = HashMap()
                this.path = path
                this.action = action
            }

            fun withTrailingSegment(): Builder {
                // Strict and trailing modes exclude each other; whichever of withTrailingSegment
                // and withStrict is called last wins.
                trailingSegment = true
                strict = false
                return this
            }

            fun withStrict(): Builder {
                strict = true
                trailingSegment = false
                return this
            }

            fun withExtra(key: String, value: Any): Builder {
                // A repeated key overwrites the earlier value.
                extras[key] = value
                return this
            }

            fun withCondition(condition: () -> Boolean): Builder {
                this.condition = condition
                return this
            }

            fun build(): Route {
                val route = Route()
                route.path = path
                // Trailing empty pieces are dropped but a leading one is kept, so "user/profile/"
                // gives 2 while "/user/profile" gives 3.
                route.segmentCount = path!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size
                route.targetClass = targetClass
                route.action = action
                route.trailingSegment = trailingSegment
                route.strict = strict
                // The builder's own map is handed over without copying, so a later withExtra on
                // the same builder also changes routes it already built.
                route.extras = extras
                route.condition = condition
                return route
            }
        }
    }

    /**
     * Inherits the defaults, so it holds no routes and dispatch does nothing.
     */
    class UriRouterImpl : UriRouter

}
