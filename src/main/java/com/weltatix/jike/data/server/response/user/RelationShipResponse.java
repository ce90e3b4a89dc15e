/*
 * Single-item response type carrying a RelationShip. It adds no members beyond fixing the payload
 * type, and @Keep keeps it through shrinking.
 */
package com.weltatix.jike.data.server.response.user;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.user.RelationShip;

@Keep
public class RelationShipResponse extends SingleResponse<RelationShip> {
}
