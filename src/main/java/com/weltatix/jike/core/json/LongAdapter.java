/*
 * Gson TypeAdapter for Long that writes numbers or null and reads leniently, mapping null,
 * booleans and values that are not exact longs to 0 and logging parse failures.
 */
package com.weltatix.jike.core.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import com.weltatix.jike.core.log.Logger;

import java.io.IOException;

final class LongAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        writeLong(out, value);
    }

    public void writeLong(JsonWriter out, Long value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value);
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        return readLong(in);
    }

    public Long readLong(JsonReader in) throws IOException {
        // Null and boolean tokens are consumed so the next read starts at the following value.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0L;
        } else if (in.peek() == JsonToken.BOOLEAN) {
            in.nextBoolean();
            return 0L;
        } else if (in.peek() == JsonToken.NUMBER) {
            // nextLong throws for a number that is not an exact long, such as 1.5; nextString then
            // consumes the token and 0 is returned.
            try {
                return in.nextLong();
            } catch (NumberFormatException e) {
                Logger.logThrowable(e);
                in.nextString();
                return 0L;
            }
        }
        // Quoted text uses Long.valueOf, which accepts only plain integer digits: "123" gives 123,
        // while "1.0" logs and gives 0.
        String str = in.nextString();
        try {
            return Long.valueOf(str);
        } catch (NumberFormatException e) {
            Logger.logThrowable(e);
            return 0L;
        }
    }
}
