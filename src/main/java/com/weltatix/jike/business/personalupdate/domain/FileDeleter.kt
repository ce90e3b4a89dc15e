/*
 * An RxJava action that recursively deletes the file or directory at one path.
 */
package com.weltatix.jike.business.personalupdate.domain

import io.reactivex.functions.Action

import java.io.File

class FileDeleter(private val path: String) : Action {
    override fun run() {
        File(path).deleteRecursively()
    }
}
