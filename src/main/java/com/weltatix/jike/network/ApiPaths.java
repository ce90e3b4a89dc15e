/*
 * Builds REST paths of the form /<name>s/<action> from a resource name, turning snake_case names
 * into camelCase before adding the plural s. For example, likePath("user_post") splits into "user"
 * and "post", joins them as "userPost", pluralises to "/userPosts" and returns "/userPosts/like".
 */
package com.weltatix.jike.network;

public final class ApiPaths {

    public static String listLikedUsersPath(String actionName) {
        return pluralPath(actionName) + "/listLikedUsers";
    }

    public static String getPath(String actionName) {
        return pluralPath(actionName) + "/get";
    }

    public static String removePath(String actionName) {
        return pluralPath(actionName) + "/remove";
    }

    public static String likePath(String actionName) {
        return pluralPath(actionName) + "/like";
    }

    public static String unlikePath(String actionName) {
        return pluralPath(actionName) + "/unlike";
    }

    public static String collectPath(String actionName) {
        return pluralPath(actionName) + "/collect";
    }

    public static String uncollectPath(String actionName) {
        return pluralPath(actionName) + "/uncollect";
    }

    public static String sharePath(String actionName) {
        return pluralPath(actionName) + "/share";
    }

    public static String pluralPath(String path) {
        // Adds a leading slash and a trailing s to the camelCase name, so "topic" gives "/topics".
        return String.format("/%ss", snakeToCamel(path));
    }

    public static String snakeToCamel(String path) {
        if (path.isEmpty()) {
            return path;
        }

        StringBuilder sb = new StringBuilder();
        // A name without underscores is lowercased as a whole, so "MyPost" becomes "mypost" rather
        // than staying camelCase.
        if (!path.contains("_")) {
            return path.toLowerCase();
        }

        for (String str : path.split("_")) {
            // Empty pieces from leading, trailing or doubled underscores are skipped, so "_a__b_"
            // gives "aB".
            if (str.isEmpty()) {
                continue;
            }
            // The first non-empty piece is fully lowercased, and each later piece gets an
            // uppercase first letter with the rest lowercased.
            if (sb.length() == 0) {
                sb.append(str.toLowerCase());
            } else {
                sb.append(str.substring(0, 1)
                        .toUpperCase());
                sb.append(str.substring(1)
                        .toLowerCase());
            }
        }
        return sb.toString();
    }

}
