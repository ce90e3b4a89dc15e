/*
 * A news item with a title, an optional picture and description, an icon url, and fixed lists of
 * users and nested posts, where each post pairs an optional user with text.
 */
package com.weltatix.jike.data.server.meta.news

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.user.User

@Keep
class NewsHeroPicture : NewsContent() {
    @Keep
    class Post {
        var user: User? = null
        var text: String = ""
    }

    var title: String = ""
    var picture: Picture? = null
    var iconUrl: String = ""
    var description: String? = null
    val users: ArrayList<User> = ArrayList()
    val posts: ArrayList<Post> = ArrayList()
}
