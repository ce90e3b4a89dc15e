/*
 * The constructor copies every attribute of an HttpCookie into public fields. getCookie reverses
 * this by building a new HttpCookie from name and value and then setting each other attribute, so
 * every call returns a fresh object.
 */
package com.weltatix.jike.network.domain;

import androidx.annotation.Keep;

import java.net.HttpCookie;

/**
 * The stored form of an HttpCookie: its attributes as plain fields, so it can be written as JSON
 * and read back into an equal cookie.
 */
@Keep
public class Cookie {
    public String name;
    public String value;
    public String comment;
    public String commentURL;
    public String domain;
    /**
     * maxAge is in seconds, the unit HttpCookie keeps it in.
     */
    public long maxAge;
    public String path;
    public String portlist;
    public boolean secure;
    public boolean httpOnly;
    public int version;
    public boolean discard;

    public Cookie(HttpCookie cookie) {
        name = cookie.getName();
        value = cookie.getValue();
        comment = cookie.getComment();
        commentURL = cookie.getCommentURL();
        domain = cookie.getDomain();
        maxAge = cookie.getMaxAge();
        path = cookie.getPath();
        portlist = cookie.getPortlist();
        secure = cookie.getSecure();
        httpOnly = cookie.isHttpOnly();
        version = cookie.getVersion();
        discard = cookie.getDiscard();
    }

    public HttpCookie getCookie() {
        // HttpCookie's constructor rejects a null or illegal name, so a stored form with a damaged
        // name throws here.
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setComment(comment);
        cookie.setCommentURL(commentURL);
        cookie.setDomain(domain);
        cookie.setMaxAge(maxAge);
        cookie.setPath(path);
        cookie.setPortlist(portlist);
        cookie.setSecure(secure);
        cookie.setHttpOnly(httpOnly);
        cookie.setVersion(version);
        cookie.setDiscard(discard);
        return cookie;
    }
}
