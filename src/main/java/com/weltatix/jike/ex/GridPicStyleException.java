/*
 * Unchecked RgException for grid picture style errors. The constructor's message is passed
 * straight up.
 */
package com.weltatix.jike.ex;

import com.weltatix.jike.ex.base.RgException;

/**
 * 作用：格子图片样式异常
 */
public class GridPicStyleException extends RgException {
    public GridPicStyleException(String detailMessage) {
        super(detailMessage);
    }
}
