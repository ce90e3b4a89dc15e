/*
 * Gives each list item a random UUID when it is created and bases equality and hashing on it. Two
 * items match only when their uuid strings are equal, whatever else they hold.
 */
package com.weltatix.jike.business.question.answer;

import java.util.UUID;

public class KeyedItem {

	public String uuid = UUID.randomUUID().toString();

	@Override
	public int hashCode() {
		// The hash depends only on the uuid, so reassigning the public uuid field while an item
		// sits in a hash set breaks lookup.
		return 17 * 31 + getUuid().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof KeyedItem) {
			return getUuid().equals(((KeyedItem) obj).getUuid());
		}
		return super.equals(obj);
	}

	public String getUuid() {
		return uuid;
	}
}
