/*
 * Fixes the ListResponse element type to CategoryTitle, giving category title list results a
 * concrete, non-generic class.
 */
package com.weltatix.jike.data.server.response.category;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.category.CategoryTitle;

@Keep
public class CategoryTitleListResponse extends ListResponse<CategoryTitle> {
}
