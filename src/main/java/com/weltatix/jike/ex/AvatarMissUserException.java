package com.weltatix.jike.ex;

import com.weltatix.jike.ex.base.RgException;

/**
 * 作用：生成头像时遇到null user的异常
 */
public class AvatarMissUserException extends RgException { }
