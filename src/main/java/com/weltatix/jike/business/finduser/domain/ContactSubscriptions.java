/*
 * Wraps a subscription list with a name map and copies each subscription's number into numbers
 * when built.
 */
package com.weltatix.jike.business.finduser.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactSubscriptions {
    // Numbers of all subscriptions, in the same order as the list.
    public final List<String> numbers = new ArrayList<>();
    public final List<ContactSubscription> subscriptions;
    public final Map<String, String> names;

    public ContactSubscriptions(List<ContactSubscription> subscriptions, Map<String, String> names) {
        this.subscriptions = subscriptions;
        this.names = names;
        // Done once, so later changes to the given list are not reflected in numbers; duplicates
        // and null numbers are kept.
        for (ContactSubscription subscription : subscriptions) {
            numbers.add(subscription.number);
        }
    }

}
