package com.weltatix.jike.business.chat.ui.messagelist.content

/**
 * label is the text shown in the long-press dialog, in declaration order of getActions.
 */
enum class MessageAction(val label: String) {
    REPOST("转发"),
    COPY("复制"),
    REPORT("举报"),
    DEBUG_COPY("复制调试信息"),
}
