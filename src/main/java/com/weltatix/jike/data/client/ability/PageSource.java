package com.weltatix.jike.data.client.ability;

/**
 * Names the page an item was opened from and the page it is on now.
 */
public interface PageSource {

    /**
     * @return 来源页面名称
     */
    String sourcePageName();

    /**
     * @return 当前页面名称
     */
    String currentPageName();
}
