/*
 * Unchecked RgException whose message is always the fixed text "need login", set in its only
 * constructor.
 */
package com.weltatix.jike.ex;

import com.weltatix.jike.ex.base.RgException;

/**
 * 作用：需要登录
 */
public class NeedLoginException extends RgException {
    public NeedLoginException() {
        super("need login");
    }
}
