/*
 * Adds an id string and a type string to SuccessResponse; both stay null unless assigned.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SuccessResponse;

@Keep
public class PersonalUpdate2MessageResponse extends SuccessResponse {
    public String id;
    public String type;
}
