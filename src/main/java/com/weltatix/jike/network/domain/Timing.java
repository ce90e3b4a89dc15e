/*
 * Per-phase durations of one request, from lookup through receiving the response.
 */
package com.weltatix.jike.network.domain;

import androidx.annotation.Keep;

@Keep
public class Timing {

    public long lookup;
    public long con;
    public long ssl;
    public long send;
    public long firstByte;
    public long receive;
}
