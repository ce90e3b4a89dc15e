/*
 * Holds a page's sid and a mutable params map seeded with page_name. Every factory in the
 * companion and FACTORY ends at the private constructor, and create(name) uses an empty sid.
 * addParams and addParam return the same instance for chaining.
 */
package com.weltatix.jike.core.contract

class PageTrack private constructor(val sid: String, name: String?) {
    val params: MutableMap<String, Any?> = mutableMapOf()

    init {
        // page_name is always present as a key, even when its value is null.
        params["page_name"] = name
    }

    fun addParams(params: Map<String, Any?>) = apply {
        // putAll lets incoming keys overwrite existing ones, including page_name.
        this.params.putAll(params)
    }

    fun addParam(pair: Pair<String, Any?>) = apply {
        this.params[pair.first] = pair.second
    }

    companion object {
        @JvmStatic
        fun create(name: String?): PageTrack {
            return PageTrack("", name)
        }

        @JvmStatic
        fun of(sid: String, name: String?): PageTrack {
            return PageTrack(sid, name)
        }

        /**
         * create(sid, name) = of(sid, name).
         */
        @JvmStatic
        fun create(sid: String, name: String?): PageTrack = of(sid, name)
    }

    /**
     * The factory the callers name PageTrack.FACTORY: of/createWithSid(sid, name) = PageTrack.of,
     * create(name) = PageTrack.create.
     */
    object FACTORY {
        @JvmStatic
        fun of(sid: String, name: String?): PageTrack = PageTrack.of(sid, name)

        @JvmStatic
        fun createWithSid(sid: String, name: String?): PageTrack = PageTrack.of(sid, name)

        @JvmStatic
        fun create(name: String?): PageTrack = PageTrack.create(name)
    }
}
