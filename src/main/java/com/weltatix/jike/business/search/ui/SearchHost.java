/*
 * Contract for a search page to expose the BaseActivity that contains it.
 */
package com.weltatix.jike.business.search.ui;

import com.weltatix.jike.core.BaseActivity;

public interface SearchHost {

    BaseActivity getSearchContainer();
}
