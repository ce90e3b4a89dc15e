/*
 * Fixes the ListResponse element type to Category, giving category list results a concrete,
 * non-generic class.
 */
package com.weltatix.jike.data.server.response.category;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.category.Category;

@Keep
public class CategoryListResponse extends ListResponse<Category> {
}
