/*
 * Activity that shows one of three user-list fragments in lay_container, chosen from the intent
 * extras. checkIntent must run before setupContent: it reads the extras and sets listType. It
 * returns false for an intent with neither a url nor a non-empty usernameList. setupContent then
 * builds the matching fragment and passes it only the extras that type needs.
 */
package com.weltatix.jike.business.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import com.weltatix.jike.ui.activity.ViewCacheActivity;

import io.belvinor.jellow.R;

import java.util.ArrayList;

public class UserListActivity extends ViewCacheActivity {
    private String title;
    private String url;
    private String username;
    private ArrayList<String> usernameList = new ArrayList<>();

    private Bundle urlExtraParams;
    // 0: list loaded from url, 1: follow list of a user, 2: list of given usernames
    private int listType = -1;

    @Override
    public boolean checkIntent(Intent intent) {
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        urlExtraParams = intent.getBundleExtra("urlListUrlExtraParams");
        username = intent.getStringExtra("username");
        usernameList = intent.getStringArrayListExtra("usernameList");

        // A url takes priority. With both url and username the type is 1, and url alone gives 0.
        // usernameList is checked only when url is empty. Example: url set, username empty and a
        // usernameList of two names gives type 0.
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(username)) {
                listType = 1;
            } else {
                listType = 0;
            }
        } else if (usernameList != null && !usernameList.isEmpty()) {
            listType = 2;
        }

        return listType >= 0;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        toolbar.setTitle(title);
    }

    @Override
    public void setupContent() {
        switch (listType) {
            case 0:
                fragment = new UserListFragment();
                break;
            case 1:
                fragment = new FollowListFragment();
                break;
            case 2:
                fragment = new UsernameListFragment();
                break;
        }

        Bundle args = new Bundle();
        switch (listType) {
            case 0:
                args.putString("url", url);
                args.putBundle("urlListUrlExtraParams", urlExtraParams);
                break;
            // Type 1 passes url and username but not urlListUrlExtraParams.
            case 1:
                args.putString("url", url);
                args.putString("username", username);
                break;
            case 2:
                args.putStringArrayList("usernameList", usernameList);
                break;
        }

        // With listType still -1, neither switch assigns anything, and fragment keeps whatever
        // value it had.
        if (fragment != null) {
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.lay_container, fragment).commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_container_with_action_bar;
    }
}
