/*
 * Fixes the ListResponse element type to ClientItem from the client data package, giving those
 * list results a concrete class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.client.ClientItem;

@Keep
public class NeoListResponse extends ListResponse<ClientItem> {
}
