/*
 * Event carrying a tab position; SearchTabPresenter reruns its current keyword on that tab.
 */
package com.weltatix.jike.business.search.event;

public class SearchTabEvent {

    public int position;
}
