package io.reactivex.g

object d
