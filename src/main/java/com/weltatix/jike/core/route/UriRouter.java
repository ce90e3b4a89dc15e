/*
 * Resolves an intent's URI against the routes registered with the route service and launches the
 * match. findRoute keeps each route whose matches() accepts the URI and whose optional condition
 * passes, and settles ties by path segment count. dispatch then copies the route's extras into the
 * same intent, adds a trailing path segment as "id", and either starts the route's target activity
 * or runs its action. Failures while launching are logged rather than thrown.
 */
package com.weltatix.jike.core.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.contract.UriRouter.Route;
import com.weltatix.jike.core.log.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UriRouter {

    private static Route findRoute(Uri uri) {
        com.weltatix.jike.core.contract.UriRouter contract = ServiceHub.getRouteService();
        List<Route> routes = new ArrayList<>();
        // With no scheduler given, fromIterable emits on the calling thread, so routes is fully
        // filled before subscribe() returns and the checks below see every match.
        Observable.fromIterable(contract.getRoutes())
                .filter(route -> matches(uri, route))
                .filter(route -> checkCondition(route))
                .doOnNext((Consumer<Route>) routes::add)
                .subscribe();
        if (routes.isEmpty()) {
            return null;
        }
        if (routes.size() > 1) {
            // 多个匹配时取路径段数与路由一致的那个
            for (Route route : routes) {
                if (uri.getPathSegments().size() == route.getSegmentCount()) {
                    return route;
                }
            }
            // Several matches with no exact segment count count as no match, e.g. a three-segment
            // URI matched by routes declaring 2 and 4 segments returns null.
            return null;
        }
        return routes.get(0);
    }

    private static boolean matches(Uri uri, Route route) {
        return route.matches(uri);
    }

    private static boolean checkCondition(Route route) {
        // A route without a condition always passes; with one, the condition is evaluated on every
        // lookup, so its answer can change between dispatches.
        if (route.getCondition() != null) {
            return route.getCondition().invoke();
        }
        return true;
    }

    /**
     * The incoming intent is mutated in place, so its data, flags and earlier extras travel on to
     * the target activity or action.
     */
    public static void dispatch(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        Logger.info("%s", uri.toString());

        Route route = findRoute(uri);
        if (route == null) {
            Logger.warn("wrong url");
            return;
        }
        // A single extra segment is treated as an id: for a route declaring 2 segments, a URI path
        // a/b/42 has 3, so "42" is stored under "id". Segments beyond that are not read.
        if (uri.getPathSegments().size() > route.getSegmentCount()) {
            intent.putExtra("id", uri.getLastPathSegment());
        }
        // Boxed numbers and Boolean are checked before Serializable because they are Serializable
        // too and would otherwise be stored through that overload. Values of any other type are
        // skipped silently.
        for (String s : route.getExtras().keySet()) {
            Object value = route.getExtras().get(s);
            if (value instanceof Integer) {
                intent.putExtra(s, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                intent.putExtra(s, ((Long) value).longValue());
            } else if (value instanceof Float) {
                intent.putExtra(s, ((Float) value).floatValue());
            } else if (value instanceof Double) {
                intent.putExtra(s, ((Double) value).doubleValue());
            } else if (value instanceof Boolean) {
                intent.putExtra(s, ((Boolean) value).booleanValue());
            } else if (value instanceof String) {
                intent.putExtra(s, String.valueOf(value));
            } else if (value instanceof Parcelable) {
                intent.putExtra(s, (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(s, (Serializable) value);
            }
        }
        try {
            // A target class takes precedence over an action, and only the activity path adds
            // "originUrl". A route with neither does nothing.
            if (route.getTargetClass() != null) {
                intent.putExtra("originUrl", uri);
                intent.setClass(context, route.getTargetClass());
                context.startActivity(intent);
            } else if (route.getAction() != null) {
                route.getAction().invoke(context, intent);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Requires a non-null url; the test is a case-sensitive prefix match only.
     */
    public static boolean isActionUrl(String url) {
        return url.startsWith("jike://action.jk");
    }
}
