/*
 * Holds a contact's number and name; @Keep guards the class from shrinking, and transient keeps
 * sortKey out of serialization.
 */
package com.weltatix.jike.business.finduser.domain;

import androidx.annotation.Keep;

@Keep
public class ContactSubscription {
    public String number;
    public String name;
    public transient String sortKey;

    public ContactSubscription(String number, String name, String sortKey) {
        this.number = number;
        this.name = name;
        this.sortKey = sortKey;
    }

}
