package com.weltatix.jike.core.contract

/**
 * a simple minimal unit for functions
 */
interface Component
