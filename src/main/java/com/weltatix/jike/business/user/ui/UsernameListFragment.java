/*
 * User list fragment that shows the users named in the intent extra usernameList instead of
 * loading them from a URL. Its recycler view answers each page request with UserApi.getUserInfo
 * over that whole list. handleIntent replaces the list, leaving it null when the extra is absent.
 */
package com.weltatix.jike.business.user.ui;

import android.content.Intent;

import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.model.api.UserApi;
import com.weltatix.jike.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class UsernameListFragment extends UserListFragment {

    private List<String> usernameList = new ArrayList<>();

    @Override
    public void handleIntent(Intent intent) {
        usernameList = intent.getStringArrayListExtra("usernameList");
    }

    @Override
    protected LoadMoreRecyclerView createRecyclerView() {
        return new LoadMoreRecyclerView<User>(getContext()) {
            @Override
            protected io.reactivex.Observable<List<User>> requestPageAt(int page) {
                return UserApi.getUserInfo(usernameList);
            }
        };
    }

}
