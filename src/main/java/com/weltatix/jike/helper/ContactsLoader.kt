package com.weltatix.jike.helper

import android.content.Context
import android.provider.ContactsContract
import com.weltatix.jike.business.finduser.domain.ContactSubscription
import com.weltatix.jike.business.finduser.domain.ContactSubscriptions
import com.weltatix.jike.core.util.RxUtils
import io.reactivex.Observable

/**
 * Reads the phone numbers of the device's contacts (needs the contacts permission): one
 * subscription per number, and the contact name of each number.
 */
object ContactsLoader {

    @JvmStatic
    fun loadContacts(context: Context): Observable<ContactSubscriptions> {
        val resolver = context.applicationContext.contentResolver
        return Observable.fromCallable {
            val subscriptions = ArrayList<ContactSubscription>()
            val names = HashMap<String, String>()
            val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY)
            resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val number = cursor.getString(0) ?: continue
                    val name = cursor.getString(1)
                    subscriptions.add(ContactSubscription(number, name, cursor.getString(2)))
                    if (name != null) names[number] = name
                }
            }
            ContactSubscriptions(subscriptions, names)
        }.compose(RxUtils.ioThreadTransformer())
    }
}
