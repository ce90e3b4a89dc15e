/*
 * Holds one music entry: the audio, its media parameter, an id copied from that parameter, and the
 * creation time in ms. Equality and hashing use only param.
 */
package com.weltatix.jike.business.media.domain;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.Audio;

@Keep
public class MediaContext {
    public Audio audio;
    public MediaParam param;
    public String id;
    public long ts;

    public MediaContext(Audio audio, MediaParam param) {
        this.audio = audio;
        this.param = param;
        // param is dereferenced here, so a null param throws NullPointerException. The id is a
        // snapshot and does not follow later changes to param.id.
        this.id = param.id;
        this.ts = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaContext) {
            MediaContext comparable = (MediaContext) obj;
            // audio, id and ts don't count: two entries with equal params are equal even if made
            // at different times.
            return this.param.equals(comparable.param);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = result * 31 + param.hashCode();
        return result;
    }
}
