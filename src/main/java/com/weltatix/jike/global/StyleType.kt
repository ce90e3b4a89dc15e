/*
 * Assigns each kind of feed item, per screen, a set of action permissions (recommend, follow,
 * comment, like, share, repost), a TimeStyle and a sortOrder. The is* methods combine the detail,
 * personal and common flags into display categories, and ugcTimeStr reads timeStyle to pick a
 * DateTime formatter.
 */
package com.weltatix.jike.global

/**
 * An entry that leaves out a parameter gets these defaults: allowComment, allowShare and
 * allowRepost are off, and every other Boolean is on. common ends up true for every entry, and no
 * entry passes parentType.
 */
enum class StyleType(var parentType: StyleType? = null,
                     // 个人主页 title header
                     private val hasTitle: Boolean = true,
                     // 基于该 feed 数据的推荐，`喜欢`
                     val allowRecommend: Boolean = true,
                     // 该 feed 数据可以关注，`来自圈子`
                     val allowFollow: Boolean = true,
                     // 评论
                     val allowComment: Boolean = false,
                     // 详情页显示效果不同
                     val detail: Boolean = true,
                     // 个人主页显示效果不同
                     val personal: Boolean = true,
                     // 正常显示效果
                     private val common: Boolean = true,
                     // 点赞
                     val allowLike: Boolean = true,
                     // 分享
                     val allowShare: Boolean = false,
                     // 转发
                     val allowRepost: Boolean = false,
                     val timeStyle: TimeStyle = TimeStyle.RELATIVE,
                     // 排序
                     val sortOrder: Int = 0) {
    //
    // 推荐页
    //
    RECOMMEND_PAGE_ORIGINAL_POST(common = true, allowRecommend = true, allowFollow = true, allowComment = true, detail = false, personal = false, timeStyle = TimeStyle.RELATIVE, sortOrder = 10),
    /**
     * Same flags as RECOMMEND_PAGE_ORIGINAL_POST except that sortOrder stays 0. personal = false
     * keeps both recommend entries out of isPersonalFeed().
     */
    RECOMMEND_PAGE_QA(common = true, allowRecommend = true, allowFollow = true, allowComment = true, detail = false, personal = false),

    //
    // 话题
    //
    TOPIC_ORIGINAL_POST(common = true, allowRecommend = true, allowFollow = false, allowComment = true, personal = true, detail = false),
    /**
     * Both topic entries set allowFollow = false, and isTopicStyle() matches exactly these two.
     */
    TOPIC_QA(common = true, allowRecommend = true, allowFollow = false, allowComment = true, personal = true, detail = false),

    //
    // 个人动态
    //
    PERSONAL_POST_ORIGINAL_POST(detail = true, allowRecommend = false, allowFollow = true, personal = true, hasTitle = false, allowRepost = true),
    /**
     * The personal entries all allow repost and hide the title. With detail = true they count as
     * isDetailCommon(), not isPersonalFeed().
     */
    PERSONAL_UPDATE_ORIGINAL_POST(detail = true, allowRecommend = false, allowFollow = true, personal = true, hasTitle = false, allowRepost = true),
    PERSONAL_UPDATE_QA(detail = true, allowRecommend = false, allowFollow = true, personal = true, hasTitle = false, allowRepost = true),
    PERSONAL_UPDATE_REPOST(detail = true, allowRecommend = false, allowFollow = true, personal = true, hasTitle = false, allowRepost = true),
    /**
     * Unlike its siblings this entry has detail = false and allowComment = true, so it is both
     * isPersonalFeed() and isCommonFeed().
     */
    PERSONAL_UPDATE_RECOMMEND_ORIGINAL_POST(detail = false, allowRecommend = false, allowFollow = true, allowComment = true, personal = true, hasTitle = false, allowRepost = true),
    PERSONAL_UPDATE_RECOMMEND_QA(detail = true, allowRecommend = false, allowFollow = true, personal = true, hasTitle = false, allowRepost = true),
    PERSONAL_UPDATE_RECOMMEND_REPOST(detail = true, allowRecommend = false, allowFollow = true, personal = true, hasTitle = false, allowRepost = true),

    //
    // 普通风格
    //
    COMMON_ORIGINAL_POST(common = true, allowRecommend = true, allowFollow = true, allowComment = true, personal = true, detail = false),
    /**
     * Lists of questions and answers (feeds, search, a question's answers): like
     * COMMON_ORIGINAL_POST, detail = false, so a card opens its question or answer page.
     */
    COMMON_QA(common = true, allowRecommend = false, allowFollow = true, allowComment = false, personal = true, detail = false),
    /**
     * detail = true makes it isDetailCommon() rather than isCommonFeed(), unlike
     * COMMON_ORIGINAL_POST.
     */
    COMMON_REPOST(common = true, allowRecommend = false, allowFollow = true, allowComment = false, personal = true, detail = true),

    //
    // 热门页
    //
    POPULAR_ORIGINAL_POST(common = true, allowRecommend = true, allowFollow = true, allowComment = true, detail = false, sortOrder = 10),
    /**
     * personal keeps its default of true, so with detail = false the popular entries satisfy both
     * isPersonalFeed() and isCommonFeed().
     */
    POPULAR_QA(common = true, allowRecommend = false, allowFollow = true, allowComment = true, detail = false),
    POPULAR_REPOST(common = true, allowRecommend = false, allowFollow = true, allowComment = true, detail = false),

    //
    // 附近
    //
    NEARBY_ORIGINAL_POST(common = true, allowRecommend = true, allowFollow = true, allowComment = true, detail = false, sortOrder = 10),

    //
    // 搜索
    //
    SEARCH_ORIGINAL_POST(common = true, allowRecommend = true, allowFollow = true, allowComment = true, detail = false, sortOrder = 10),

    //
    // 收藏夹
    //
    COLLECT(common = true, allowRecommend = false, allowFollow = true, allowComment = true, detail = false),

    //
    // 详情页
    //
    DETAIL_ORIGINAL_POST(common = true, allowRecommend = false, allowFollow = true, allowComment = false, detail = true, allowLike = false, allowShare = true, timeStyle = TimeStyle.SPECIFIC, sortOrder = 10),
    /**
     * Despite the DETAIL_ prefix, this entry and DETAIL_REPOST set detail = false, so they are
     * isCommonFeed(), allow comments and keep RELATIVE time. Only DETAIL_ORIGINAL_POST uses
     * SPECIFIC time and turns off like.
     */
    DETAIL_QA(common = true, allowRecommend = false, allowFollow = true, allowComment = true, detail = false, allowShare = true),
    DETAIL_REPOST(common = true, allowRecommend = false, allowFollow = true, allowComment = true, detail = false, allowShare = true);

    /**
     * Example: RECOMMEND_PAGE_QA has detail false but personal false, so it returns false.
     * TOPIC_QA, with detail false and personal true, returns true.
     */
    fun isPersonalFeed() = !detail && personal

    /**
     * Because common is true for every entry, this equals detail and isCommonFeed() equals
     * !detail, so each entry satisfies exactly one of the two.
     */
    fun isDetailCommon() = detail && common

    fun isCommonFeed() = !detail && common

    /**
     * Identity checks only; the flags play no part.
     */
    fun isTopicStyle() = this == TOPIC_ORIGINAL_POST || this == TOPIC_QA
}
