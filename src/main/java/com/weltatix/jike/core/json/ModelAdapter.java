/*
 * Gson TypeAdapter that stores a DateTime as its millisecond count and reads it back from a number
 * or a string, returning DateTime.invalid() for null, boolean or failing numeric tokens instead of
 * failing.
 */
package com.weltatix.jike.core.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import com.weltatix.jike.core.log.Logger;

import java.io.IOException;

final class ModelAdapter extends TypeAdapter<DateTime> {

    @Override
    public void write(JsonWriter out, DateTime value) throws IOException {
        writeTimestamp(out, value);
    }

    public void writeTimestamp(JsonWriter out, DateTime timestamp) throws IOException {
        // A null DateTime is written as JSON null, while invalid() is written as -1.
        if (timestamp == null) {
            out.nullValue();
            return;
        }
        out.value(timestamp.getMillis());
    }

    @Override
    public DateTime read(JsonReader in) throws IOException {
        return readTimestamp(in);
    }

    public DateTime readTimestamp(JsonReader in) throws IOException {
        // Read never returns null: null, boolean and failing numeric tokens all become invalid(),
        // with millis -1.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return DateTime.invalid();
        } else if (in.peek() == JsonToken.NUMBER) {
            try {
                // A non-integral number such as 1.5 makes nextLong throw; nextString then consumes
                // it.
                long lv = in.nextLong();
                return DateTime.ofMillis(lv);
            } catch (NumberFormatException e) {
                Logger.logThrowable(e);
                in.nextString();
                return DateTime.invalid();
            }
        } else if (in.peek() == JsonToken.BOOLEAN) {
            in.nextBoolean();
            return DateTime.invalid();
        }
        // Strings are parsed by DateTime.ofString through DateFormatUtils.parseTime, with no
        // handling here if that throws.
        String str = in.nextString();
        return DateTime.ofString(str);
    }
}
