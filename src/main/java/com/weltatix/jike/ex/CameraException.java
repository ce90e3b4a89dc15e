package com.weltatix.jike.ex;

import com.weltatix.jike.ex.base.RgException;

/**
 * 作用：相机相关的异常
 */
public class CameraException extends RgException { }
