/*
 * Maps gender strings to codes 0, 1 or 2, which index resource string arrays loaded once on first
 * use.
 */
package com.weltatix.jike.core.util

import io.belvinor.jellow.R

object PronounUtil {

    private val thirdPersonNames = ResUtil.getStringArray(R.array.third_person)
    /**
     * The added empty string becomes the last entry, which code 2 reaches when the resource array
     * has two items.
     */
    private val genderNames = ResUtil.getStringArray(R.array.gender).toMutableList().also { it.add("") }

    @JvmStatic
    fun getGenderCode(gender: String?) = when (gender) {
        "MALE" -> 0
        "FEMALE" -> 1
        else -> 2
    }

    /**
     * 获得某个性别的第三人称表述，比如：他
     */
    @JvmStatic
    fun getThirdPerson(gender: Int): String {
        return thirdPersonNames[gender]
    }

    /**
     * 获得某个性别
     */
    @JvmStatic
    fun getGender(gender: Int): String {
        return genderNames[gender]
    }

}
