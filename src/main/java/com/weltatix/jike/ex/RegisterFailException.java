package com.weltatix.jike.ex;

import com.weltatix.jike.ex.base.RgException;

/**
 * 作用：注册失败
 */
public class RegisterFailException extends RgException { }
