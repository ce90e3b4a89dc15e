/*
 * Binds ListResponse to Couple, giving a couple list a concrete, non-generic response class.
 */
package com.weltatix.jike.data.server.response.couple;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.couple.Couple;

@Keep
public class CoupleListResponse extends ListResponse<Couple> {
}
