/*
 * Plain holder of four strings; the constructor sets only primary, and the rest stay null until
 * assigned.
 */
package com.weltatix.jike.data.server.meta.chat;

public class ChatRecord {
    public String primary;
    public String secondary;
    public String tertiary;
    public String extra;

    public ChatRecord(String primary) {
        this.primary = primary;
    }
}
