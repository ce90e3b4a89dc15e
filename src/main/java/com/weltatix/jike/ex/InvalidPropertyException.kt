package com.weltatix.jike.ex

import com.weltatix.jike.ex.base.RgException

/**
 * Details:无效属性异常
 */
class InvalidPropertyException : RgException()
