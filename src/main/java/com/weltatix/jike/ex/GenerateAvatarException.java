/*
 * Avatar-generation failure that carries a caller-supplied message up through RgException, so it
 * stays unchecked.
 */
package com.weltatix.jike.ex;

import com.weltatix.jike.ex.base.RgException;

/**
 * 作用：生成头像异常
 */
public class GenerateAvatarException extends RgException {
    public GenerateAvatarException(String detailMessage) {
        super(detailMessage);
    }
}
