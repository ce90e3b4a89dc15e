/*
 * Carries the result of a media request: a url, a body, a next value, a CDN flag and a map of
 * headers. It moves through a Parcel by writing the scalar fields in a fixed order, then the
 * header count, then each key and value. The Parcel constructor reads them back in that same
 * order.
 */
package com.weltatix.jike.business.media.domain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

import java.util.HashMap;
import java.util.Map;

@Keep
public class MediaProcessionResponse implements DomainEntity {
    public static final Parcelable.Creator<MediaProcessionResponse> CREATOR = new Parcelable.Creator<MediaProcessionResponse>() {
        @Override
        public MediaProcessionResponse createFromParcel(Parcel in) {
            return new MediaProcessionResponse(in);
        }

        @Override
        public MediaProcessionResponse[] newArray(int size) {
            return new MediaProcessionResponse[size];
        }
    };
    public String url;
    public String body;
    public String next;
    /**
     * 默认就是 false
     */
    public boolean isTencentCDN;

    /**
     * 提供 header
     */
    public HashMap<String, String> headerMap = new HashMap<>();

    public MediaProcessionResponse() {
    }

    /**
     * The reads must match writeToParcel's order exactly. Any change on one side needs the same
     * change on the other, or every later field reads the wrong data.
     */
    protected MediaProcessionResponse(Parcel in) {
        url = in.readString();
        body = in.readString();
        next = in.readString();
        isTencentCDN = in.readByte() != 0;
        int headerLength = in.readInt();
        // Sized from the written count. The map created at field declaration is replaced here.
        headerMap = new HashMap<>(headerLength);
        for (int i = 0; i < headerLength; i++) {
            String key = in.readString();
            String value = in.readString();
            headerMap.put(key, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(body);
        dest.writeString(next);
        // The boolean goes out as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (isTencentCDN ? 1 : 0));
        // Example: two headers write the int 2, then key1, value1, key2, value2. The reader loops
        // twice and reads pairs in that order. Iteration order of a HashMap may differ, but each
        // key stays paired with its value.
        dest.writeInt(headerMap.size());
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
