/*
 * Response wrapper whose inherited data field carries a CheckOccupied. mockSuccess returns one
 * whose data is a fresh default CheckOccupied, and leaves the other inherited fields at their
 * defaults.
 */
package com.weltatix.jike.data.server.response.user;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.user.CheckOccupied;

@Keep
public class CheckOccupiedResponse extends SingleResponse<CheckOccupied> {
    public static CheckOccupiedResponse mockSuccess() {
        CheckOccupiedResponse response = new CheckOccupiedResponse();
        response.data = new CheckOccupied();
        return response;
    }
}
