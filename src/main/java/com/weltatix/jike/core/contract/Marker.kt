package com.weltatix.jike.core.contract

/**
 * mark a class has special ability
 */
interface Marker
