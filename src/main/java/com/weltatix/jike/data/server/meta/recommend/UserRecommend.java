/*
 * A horizontal recommendation block of users, with a factory that fills it from a list.
 */
package com.weltatix.jike.data.server.meta.recommend;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.recommend.item.RecommendUser;

import java.util.List;

@Keep
public class UserRecommend extends HorizontalRecommend {

    /**
     * Appends the given users to the new block's items, keeping their order.
     */
    public static UserRecommend buildFromUserList(List<RecommendUser> userList) {
        UserRecommend recommend = new UserRecommend();
        recommend.items.addAll(userList);
        return recommend;
    }
}
