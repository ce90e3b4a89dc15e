/*
 * Precompiled patterns for digits, app and short-link URLs, markdown links, phone numbers, tagged
 * text, data-URI image types and general links, plus validators built on some of them. The
 * validators check usernames, phone numbers for one country code and passwords, and extract an
 * image extension from a data URI.
 */
package com.weltatix.jike.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexPatterns {

    public static final Pattern digitsPattern = Pattern.compile("\\d+");
    public static final Pattern redirectUrlPattern = Pattern.compile("^(https?)://redirect.demo.(appone|apptwo).example");
    public static final Pattern mobileUrlPattern = Pattern.compile("^(https?)://m(-beta)?.(appone|apptwo).example");
    public static final Pattern shortUrlPattern = Pattern.compile("^(https?)://(t.cn|w.url.cn|shortlink.example)");
    public static final Pattern markdownLinkPattern = Pattern.compile("(\\[.*?]\\(((https?|demo)://\\S*?)\\))");
    /**
     * Alternation binds looser than the anchors, so ^ covers only the first branch and $ only the
     * second. isValidPhone uses matches(), which requires the whole string anyway: 11 digits
     * starting with 1 then 3–9, or three zeros followed by 8 digits.
     */
    public static final Pattern phonePattern = Pattern.compile("^(1[3-9]\\d{9})|(0{3}\\d{8})$");
    /**
     * The lookbehind and lookahead return only the non-whitespace text between <J> and </J>,
     * without the tags.
     */
    public static final Pattern jTagPattern = Pattern.compile("(?<=<J>)\\S+(?=</J>)");
    public static final Pattern appHostPattern = Pattern.compile("apptwo|appone|page\\.example");
    public static final Pattern dataImagePattern = Pattern.compile("data:image/(.*?);");
    public static final Pattern urlPattern = Pattern.compile("(https?)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

    /**
     * Reuses urlPattern's source text as the first branch. The second branch accepts the app's own
     * scheme links.
     */
    public static final Pattern linkPattern = Pattern.compile(String.format("(%s)|(%s)", urlPattern.toString(), "demo://page.example/\\S*"));
    public static final Pattern domainLinkPattern = Pattern.compile(
            String.format("(https?://)?((%s)|(%s))\\b([-a-zA-Z0-9@:%%_+.~#?&/=\u4E00-\u9FA5]*)",
                    "[-a-zA-Z0-9@:%._+~#=]{2,256}\\.[a-z]{2,8}" // 检测域名
                    , "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}" // 检测ip地址
            ));

    /**
     * Anchored at both ends, so find() behaves like a full match: 6 to 20 characters, all letters,
     * digits or the listed symbols.
     */
    private static final Pattern passwordPattern = Pattern.compile("^[A-Za-z\\d~!@#$%^&*()_+`\\[\\]{}\"':;/,.<>-]{6,20}$");
    /**
     * One leading letter plus 4 to 19 letters, digits or underscores, giving 5 to 20 characters in
     * total.
     */
    private static final Pattern usernamePattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{4,19}$");

    public static boolean isValidUsername(String username) {
        return usernamePattern.matcher(username).find();
    }

    public static boolean isValidPhone(String countryCode, String phone) {
        // Only +86 numbers are checked. Any other country code is accepted as valid.
        if (countryCode.equals("+86")) {
            return phonePattern.matcher(phone).matches();
        }
        return true;
    }

    public static boolean isValidPassword(String password) {
        return passwordPattern.matcher(password).find();
    }

    public static String getImageExtension(String dataUri) {
        Matcher m = RegexPatterns.dataImagePattern.matcher(dataUri);
        // For "data:image/png;base64,…" group 1 is "png". Input without that prefix falls back to
        // "jpeg".
        if (m.find()) {
            return m.group(1);
        }
        return "jpeg";
    }
}
