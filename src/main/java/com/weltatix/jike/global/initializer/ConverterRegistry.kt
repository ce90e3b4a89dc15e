/*
 * Builds the Gson configuration that turns server JSON into the right subclass for six polymorphic
 * model families: feed items, messages, chat messages, explore cards, portrait cards and news
 * content. Each family gets its own RuntimeTypeAdapterFactory, built for the family's base type
 * and given the field name or names that carry the label, and each concrete class is registered
 * under its label. Several classes appear in more than one family, so one label can be mapped in
 * two places. All factories go into one GsonBuilder, which is then handed to JsonUtil.configure
 * together with the threshold passed to init.
 */
package com.weltatix.jike.global.initializer

import com.google.gson.GsonBuilder
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.json.RuntimeTypeAdapterFactory
import com.weltatix.jike.data.server.meta.FunctionalCard
import com.weltatix.jike.data.server.meta.ListUser
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ImageChatMessage
import com.weltatix.jike.data.server.meta.chat.message.RoofCardChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ShareCardChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ShareLinkChatMessage
import com.weltatix.jike.data.server.meta.chat.message.StickerChatMessage
import com.weltatix.jike.data.server.meta.chat.message.SystemChatMessage
import com.weltatix.jike.data.server.meta.chat.message.TextChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UnknownChatMessage
import com.weltatix.jike.data.server.meta.explore.CalendarCard
import com.weltatix.jike.data.server.meta.explore.CustomCard
import com.weltatix.jike.data.server.meta.explore.ExploreCard
import com.weltatix.jike.data.server.meta.explore.PostCard
import com.weltatix.jike.data.server.meta.explore.PostVideoCard
import com.weltatix.jike.data.server.meta.explore.QuestionCard
import com.weltatix.jike.data.server.meta.explore.TopicCard
import com.weltatix.jike.data.server.meta.explore.UnknownExploreCard
import com.weltatix.jike.data.server.meta.explore.UserExploreCard
import com.weltatix.jike.data.server.meta.news.NewsContent
import com.weltatix.jike.data.server.meta.news.NewsHeroPicture
import com.weltatix.jike.data.server.meta.news.NewsPost
import com.weltatix.jike.data.server.meta.news.TopicHeadlineCard
import com.weltatix.jike.data.server.meta.news.UnknownNewContent
import com.weltatix.jike.data.server.meta.personal.BasePortraitCard
import com.weltatix.jike.data.server.meta.personal.ButtonPortraitCard
import com.weltatix.jike.data.server.meta.personal.MusicPortraitCard
import com.weltatix.jike.data.server.meta.personal.PicPortraitCard
import com.weltatix.jike.data.server.meta.personal.StoryPortraitCard
import com.weltatix.jike.data.server.meta.personal.UnknownPortraitCard
import com.weltatix.jike.data.server.meta.recommend.FeedEntrances
import com.weltatix.jike.data.server.meta.recommend.HorizontalRecommend
import com.weltatix.jike.data.server.meta.recommend.RecommendAnswer
import com.weltatix.jike.data.server.meta.recommend.RecommendOfficialMessage
import com.weltatix.jike.data.server.meta.recommend.RecommendOriginalPost
import com.weltatix.jike.data.server.meta.recommend.RecommendQuestion
import com.weltatix.jike.data.server.meta.recommend.RecommendRepost
import com.weltatix.jike.data.server.meta.recommend.TopicRecommend
import com.weltatix.jike.data.server.meta.recommend.UserRecommend
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUserCard
import com.weltatix.jike.data.server.meta.section.SectionFooter
import com.weltatix.jike.data.server.meta.section.SectionHeader
import com.weltatix.jike.data.server.meta.topic.Contributor
import com.weltatix.jike.data.server.meta.topic.PinnedArea
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.topic.TopicRecommendHashTags
import com.weltatix.jike.data.server.meta.topic.TopicRecommendSimilarTopics
import com.weltatix.jike.data.server.meta.type.Bulletin
import com.weltatix.jike.data.server.meta.type.SplitBar
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.UnknownTypeNeo
import com.weltatix.jike.data.server.meta.type.banner.Banner
import com.weltatix.jike.data.server.meta.type.banner.BannerSection
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.data.server.meta.type.message.UnknownMessage
import com.weltatix.jike.data.server.meta.type.personalupdate.SubscribeTopicPersonalUpdate
import com.weltatix.jike.data.server.meta.type.personalupdate.UserFollowPersonalUpdate
import com.weltatix.jike.data.server.meta.user.User

object ConverterRegistry {

    /**
     * Entry point. setUp has an empty body, so the whole effect of init is the adapter
     * registration and the threshold handed on to JsonUtil.
     */
    @JvmStatic
    fun init(threshold: Int) {
        setUp()
        registerPolymorphicAdapters(threshold)
    }

    @JvmStatic
    private fun registerPolymorphicAdapters(threshold: Int) {
        // A single builder collects all six factories, so they end up together in the one
        // configuration passed to JsonUtil.
        val builder = GsonBuilder()
        // Feed items: the TypeNeo factory is given two field names, type and presentingType, and
        // maps plain labels such as ORIGINAL_POST or BANNER to classes. It also has two-label
        // registrations: PERSONAL_UPDATE paired with SUBSCRIBE_TOPIC or USER_FOLLOW, and
        // RECOMMENDED_MESSAGE paired with a message label. So ORIGINAL_POST alone maps to
        // OriginalPost, while RECOMMENDED_MESSAGE with ORIGINAL_POST maps to
        // RecommendOriginalPost.
        builder.registerTypeAdapterFactory(RuntimeTypeAdapterFactory.newFactory(TypeNeo::class.java, "type", "presentingType")
                .registerSubtype(OfficialMessage::class.java, "OFFICIAL_MESSAGE")
                .registerSubtype(OriginalPost::class.java, "ORIGINAL_POST")
                .registerSubtype(TopicRecommend::class.java, "TOPIC_RECOMMENDATION")
                .registerSubtype(Repost::class.java, "REPOST")
                .registerSubtype(UserRecommend::class.java, "USER_RECOMMENDATION")
                .registerSubtype(Bulletin::class.java, "BULLETIN")
                .registerSubtype(Banner::class.java, "BANNER")
                .registerSubtype(SplitBar::class.java, "SPLIT_BAR")
                .registerSubtype(Question::class.java, "QUESTION")
                .registerSubtype(Answer::class.java, "ANSWER")
                .registerSubtype(Topic::class.java, "TOPIC")
                .registerSubtype(SectionHeader::class.java, "SECTION_HEADER")
                .registerSubtype(SectionFooter::class.java, "SECTION_FOOTER")
                .registerSubtype(BannerSection::class.java, "BANNER_SECTION")
                .registerSubtype(User::class.java, "USER")
                .registerSubtype(Contributor::class.java, "TOPIC_CONTRIBUTOR")
                .registerSubtype(ListUser::class.java, "USER_SECTION")
                .registerSubtype(Conversation::class.java, "GROUP_CHAT")
                .registerSubtype(FeedEntrances::class.java, "FEED_ENTRANCES")
                .registerSubtype(PinnedArea::class.java, "PINNED_AREA")
                .registerSubtype(TopicRecommendHashTags::class.java, "HASHTAGS")
                .registerSubtype(TopicRecommendSimilarTopics::class.java, "SIMILAR_TOPICS")
                .registerSubtype(TopicHeadlineCard::class.java, "TOPIC_DISCOVERY_CARD")
                .registerSubtype(HorizontalRecommend::class.java, "HORIZONTAL_RECOMMENDATION")
                .registerSubtype(RecommendUserCard::class.java, "RECOMMENDED_USER_CARD")
                .registerSubtype(FunctionalCard::class.java, "FUNCTIONAL_CARD")
                .registerSubtype(UnknownTypeNeo::class.java, "")
                .nestSubType(Pair("", "action"), "item")

                .registerSecondLevelSubtype(SubscribeTopicPersonalUpdate::class.java, "PERSONAL_UPDATE", "SUBSCRIBE_TOPIC")
                .registerSecondLevelSubtype(UserFollowPersonalUpdate::class.java, "PERSONAL_UPDATE", "USER_FOLLOW")

                .registerNestedSubtype(RecommendOfficialMessage::class.java, "RECOMMENDED_MESSAGE", "OFFICIAL_MESSAGE")
                .registerNestedSubtype(RecommendOriginalPost::class.java, "RECOMMENDED_MESSAGE", "ORIGINAL_POST")
                .registerNestedSubtype(RecommendRepost::class.java, "RECOMMENDED_MESSAGE", "REPOST")
                .registerNestedSubtype(RecommendQuestion::class.java, "RECOMMENDED_MESSAGE", "QUESTION")
                .registerNestedSubtype(RecommendAnswer::class.java, "RECOMMENDED_MESSAGE", "ANSWER"))
        // Fields typed as Message use a separate factory that reads only type. Its five message
        // labels and classes repeat the matching entries of the TypeNeo factory, so a new message
        // kind must be registered in both to decode under either base type.
        builder.registerTypeAdapterFactory(RuntimeTypeAdapterFactory.newFactory(Message::class.java, "type")
                .registerSubtype(OfficialMessage::class.java, "OFFICIAL_MESSAGE")
                .registerSubtype(OriginalPost::class.java, "ORIGINAL_POST")
                .registerSubtype(Repost::class.java, "REPOST")
                .registerSubtype(Question::class.java, "QUESTION")
                .registerSubtype(Answer::class.java, "ANSWER")
                .registerSubtype(UnknownMessage::class.java, ""))
        // Chat messages use lower camel-case labels, unlike the upper-case labels of the feed and
        // explore families. Note that card maps to ShareCardChatMessage, while roofCard maps to
        // RoofCardChatMessage.
        builder.registerTypeAdapterFactory(RuntimeTypeAdapterFactory.newFactory(ChatMessage::class.java, "type")
                .registerSubtype(TextChatMessage::class.java, "text")
                .registerSubtype(ImageChatMessage::class.java, "image")
                .registerSubtype(SystemChatMessage::class.java, "system")
                .registerSubtype(StickerChatMessage::class.java, "sticker")
                .registerSubtype(RoofCardChatMessage::class.java, "roofCard")
                .registerSubtype(ShareCardChatMessage::class.java, "card")
                .registerSubtype(ShareLinkChatMessage::class.java, "link")
                .registerSubtype(UnknownChatMessage::class.java, ""))
        // Explore cards carry labels ending in _CARD. Original posts are split by media:
        // ORIGINAL_POST_CARD maps to PostCard and ORIGINAL_POST_VIDEO_CARD maps to PostVideoCard.
        builder.registerTypeAdapterFactory(RuntimeTypeAdapterFactory.newFactory(ExploreCard::class.java, "type")
                .registerSubtype(UserExploreCard::class.java, "USER_CARD")
                .registerSubtype(CalendarCard::class.java, "CALENDAR_CARD")
                .registerSubtype(TopicCard::class.java, "TOPIC_CARD")
                .registerSubtype(PostCard::class.java, "ORIGINAL_POST_CARD")
                .registerSubtype(PostVideoCard::class.java, "ORIGINAL_POST_VIDEO_CARD")
                .registerSubtype(CustomCard::class.java, "CUSTOM_CARD")
                .registerSubtype(QuestionCard::class.java, "QUESTION_CARD")
                .registerSubtype(UnknownExploreCard::class.java, ""))
        // Portrait cards are labelled with single lower-case words. Here the Unknown class is
        // registered before the named ones rather than last.
        builder.registerTypeAdapterFactory(RuntimeTypeAdapterFactory.newFactory(BasePortraitCard::class.java, "type")
                .registerSubtype(UnknownPortraitCard::class.java, "")
                .registerSubtype(ButtonPortraitCard::class.java, "button")
                .registerSubtype(MusicPortraitCard::class.java, "music")
                .registerSubtype(StoryPortraitCard::class.java, "story")
                .registerSubtype(PicPortraitCard::class.java, "picture"))
        // News content reads the same two field names as the TypeNeo factory. Its labels come from
        // constants on NewsContent itself, so their values are defined with the model and not in
        // this file.
        builder.registerTypeAdapterFactory(RuntimeTypeAdapterFactory.newFactory(NewsContent::class.java, "type", "presentingType")
                .registerSubtype(UnknownNewContent::class.java, "")
                .registerSubtype(NewsHeroPicture::class.java, NewsContent.heroPictureType)
                .registerSubtype(NewsPost::class.java, NewsContent.postType)
        )

        // Runs only after all six factories are registered. The threshold reaches JsonUtil
        // converted to Double, and its meaning is decided there.
        JsonUtil.configure(builder, threshold.toDouble())
    }

    @JvmStatic
    private fun setUp() {

    }
}
