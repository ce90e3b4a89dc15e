/*
 * Keeps the last query passed to applyQuery. reapplyQuery replays that query through applyQuery,
 * so a subclass override runs again with the same text.
 */
package com.weltatix.jike.watcher.module.base

import com.weltatix.jike.core.BaseFragment

abstract class BaseQueryFragment : BaseFragment() {

    protected var query: String = ""
        private set

    /**
     * 设置查询条件
     */
    open fun applyQuery(query: String) {
        this.query = query
    }

    /**
     * 重新运用查询参数
     */
    protected fun reapplyQuery() {
        applyQuery(query)
    }
}
