/*
 * Sorts users from an outside source into three lists (already followed, to follow and contacts to
 * invite), each starting empty.
 */
package com.weltatix.jike.data.server.meta.finduser;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ExternalUsers {

    public List<FindUser> followed = new ArrayList<>();
    public List<FindUser> toFollow = new ArrayList<>();
    public List<InviteContact> toInvite = new ArrayList<>();
}
