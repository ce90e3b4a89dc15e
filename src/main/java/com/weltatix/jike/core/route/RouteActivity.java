/*
 * Entry activity that routes the URI carried by its launching or re-delivered intent, then closes
 * itself. With no URI it simply finishes; if the account service reports it is not enabled, that
 * service is reset and nothing is routed. Otherwise the intent goes first to the route service's
 * own dispatch and then to the local UriRouter.
 */
package com.weltatix.jike.core.route;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.weltatix.jike.core.BaseActivity;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.activity.NoEasterEggActivity;

public class RouteActivity extends BaseActivity implements NoEasterEggActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeFromIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        routeFromIntent();
    }

    private void routeFromIntent() {
        // BaseActivity.onNewIntent stores the new intent, so a re-delivered intent routes its own
        // URI.
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }

        if (!ServiceHub.getAccountService().isEnabled()) {
            ServiceHub.getAccountService().reset();
            finish();
            return;
        }

        handleUri(uri);
    }

    private void handleUri(Uri uri) {
        //路由自定义 uri 链接
        ServiceHub.getRouteService().dispatch(getIntent(), uri);
        //处理本地路由
        UriRouter.dispatch(this, getIntent());
        // The activity only relays intents, so it finishes whether or not any route matched;
        // UriRouter.dispatch returns normally even for an unknown URL.
        finish();
    }
}
