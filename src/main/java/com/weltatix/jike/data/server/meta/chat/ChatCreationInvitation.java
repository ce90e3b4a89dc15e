/*
 * Plain holder for a chat creation invitation's title and subtitle.
 */
package com.weltatix.jike.data.server.meta.chat;

import androidx.annotation.Keep;

@Keep
public class ChatCreationInvitation {
    public String title;
    public String subtitle;
}
