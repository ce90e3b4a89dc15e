/*
 * Supplies source and current page names on request; isPageTrackingDisabled defaults to false.
 */
package com.weltatix.jike.ui.page;

public interface PageNameProvider {

    /**
     * 动态获取来源页面名称
     */
    String getSourcePageName();

    /**
     * 动态获取当前页面名称
     */
    String getCurrentPageName();

    default boolean isPageTrackingDisabled() {
        return false;
    }
}
