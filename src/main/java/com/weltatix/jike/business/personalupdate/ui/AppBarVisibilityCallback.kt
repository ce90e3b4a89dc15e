package com.weltatix.jike.business.personalupdate.ui

interface AppBarVisibilityCallback {

    fun isAppBarVisible(): Boolean
}
