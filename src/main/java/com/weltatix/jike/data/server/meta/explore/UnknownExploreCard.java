package com.weltatix.jike.data.server.meta.explore;

import androidx.annotation.Keep;

/**
 * 未知类型的探索卡片
 */
@Keep
public class UnknownExploreCard extends ExploreCard {
}
