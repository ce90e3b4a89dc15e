package com.weltatix.jike.core.contract

/**
 * The page name is stored as the "page_name" entry of params, so adding a param with that key
 * overwrites it.
 */
class PageTrack private constructor(val sid: String, name: String?) {
    val params: MutableMap<String, Any?> = mutableMapOf()

    init {
        params["page_name"] = name
    }

    fun addParams(params: Map<String, Any?>) = apply {
        this.params.putAll(params)
    }

    fun addParam(pair: Pair<String, Any?>) = apply {
        this.params[pair.first] = pair.second
    }

    companion object {
        @JvmStatic
        fun create(name: String?): PageTrack {
            // Builds a track with an empty sid.
            return PageTrack("", name)
        }

        @JvmStatic
        fun of(sid: String, name: String?): PageTrack {
            return PageTrack(sid, name)
        }
    }
}
