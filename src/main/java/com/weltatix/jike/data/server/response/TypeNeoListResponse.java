/*
 * A ListResponse of TypeNeo items that also carries a toastMessage string next to the list, null
 * unless assigned.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

@Keep
public class TypeNeoListResponse extends ListResponse<TypeNeo> {
    public String toastMessage;
}
