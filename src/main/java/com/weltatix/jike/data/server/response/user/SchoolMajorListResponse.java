/*
 * List response type for SchoolMajor items. It adds no members and only fixes the element type,
 * and @Keep keeps it through shrinking.
 */
package com.weltatix.jike.data.server.response.user;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.user.SchoolMajor;

@Keep
public class SchoolMajorListResponse extends ListResponse<SchoolMajor> {
}
