/*
 * Keeps one ContactsInfo record under a fixed key in the store service and reads or edits its
 * newFriendsToBe list and timestamp. Each method reloads the record, changes it in memory and
 * writes the whole record back through saveContactsInfo. The edit methods do nothing until a
 * record has been saved, so saveContactsInfo must run first. Entries flagged by markDisplayed are
 * later dropped by removeDisplayedFriends.
 */
package com.weltatix.jike.business.finduser.domain

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.finduser.ContactsInfo
import com.weltatix.jike.data.server.meta.finduser.FindUser
import com.weltatix.jike.data.server.meta.user.User

object ContactsInfoStore {

    private const val RECOMMEND_KEY = "update_contacts_info"


    private fun loadContactsInfo(): ContactsInfo? {
        return ServiceHub.getStoreService().get(RECOMMEND_KEY, ContactsInfo::class.java)
    }

    fun getRecommendedFriends(): List<FindUser> {
        val info = loadContactsInfo()
        val recommendedFriends = info?.newFriendsToBe
        // Keeps only entries not yet followed and sets mayKnown on each one it keeps, but saves
        // nothing. With no stored record the result is an empty list.
        return recommendedFriends?.filter { !it.following }?.onEach { it.mayKnown = true } ?: mutableListOf()
    }

    @JvmStatic
    fun getTimestamp(): Long {
        return loadContactsInfo()?.timestamp ?: 0L
    }

    @JvmStatic
    fun saveContactsInfo(contactsInfo: ContactsInfo) {
        ServiceHub.getStoreService().put(RECOMMEND_KEY, contactsInfo)
    }

    @JvmStatic
    fun clearContactsInfo() {
        ServiceHub.getStoreService().remove(RECOMMEND_KEY)
    }

    @JvmStatic
    fun hasContactsInfo(): Boolean {
        return loadContactsInfo() != null
    }

    @JvmStatic
    fun removeFriendsByUsername(username: String) {
        val info = loadContactsInfo() ?: return
        val removed = info.newFriendsToBe.filter { it.username == username }
        // removeAll reports whether the list changed, so the record is written again only when at
        // least one entry had this username.
        if (info.newFriendsToBe.removeAll(removed)) {
            saveContactsInfo(info)
        }
    }

    @JvmStatic
    fun updateFollowingState(user: User) {
        val info = loadContactsInfo() ?: return
        if (info.newFriendsToBe.isEmpty()) {
            return
        }
        // Only the first entry equal to user whose following differs is changed, and the record is
        // saved once before the loop stops.
        for (friend in info.newFriendsToBe) {
            if (friend != user) {
                continue
            }
            if (friend.following == user.following) {
                continue
            }
            friend.following = user.following
            saveContactsInfo(info)
            break
        }
    }

    @JvmStatic
    fun setTimestamp(timestamp: Long) {
        val info = loadContactsInfo() ?: return
        info.timestamp = timestamp
        saveContactsInfo(info)
    }

    @JvmStatic
    fun removeDisplayedFriends() {
        val info = loadContactsInfo() ?: return
        if (info.newFriendsToBe.isEmpty()) {
            return
        }
        val removed = info.newFriendsToBe.filter { it.displayed }
        info.newFriendsToBe.removeAll(removed)
        saveContactsInfo(info)
    }

    fun markDisplayed(findUser: FindUser) {
        val info = loadContactsInfo() ?: return
        val candidate = info.newFriendsToBe.filter { it == findUser }
        if (candidate.isNotEmpty()) {
            candidate.first().displayed = true
            saveContactsInfo(info)
        }
    }

}
