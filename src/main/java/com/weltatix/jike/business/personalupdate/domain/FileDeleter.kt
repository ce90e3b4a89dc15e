package com.weltatix.jike.business.personalupdate.domain

import io.reactivex.c.a_2

import java.io.File

/**
 * Usable as an RxJava completion action; deleteRecursively also handles directories and missing
 * paths.
 */
class FileDeleter(private val path: String) : a_2 {
    override fun run() {
        File(path).deleteRecursively()
    }
}
