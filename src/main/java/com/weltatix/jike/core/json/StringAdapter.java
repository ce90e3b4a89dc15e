/*
 * Gson TypeAdapter for String that writes values as JSON strings or null and reads leniently,
 * keeping null as null and turning booleans into an empty string.
 */
package com.weltatix.jike.core.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import com.weltatix.jike.core.log.Logger;

import java.io.IOException;

final class StringAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        writeString(out, value);
    }

    public void writeString(JsonWriter writer, String value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        return readString(in);
    }

    public String readString(JsonReader in) throws IOException {
        // Unlike the numeric adapters, null reads as null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else if (in.peek() == JsonToken.BOOLEAN) {
            // The boolean is consumed and dropped, so true and false both read as "".
            in.nextBoolean();
            return "";
        }
        try {
            // nextString also returns number tokens as their text, e.g. 12.0 reads as "12.0"; an
            // object or array makes it throw IllegalStateException, which is not caught.
            return in.nextString();
        } catch (NumberFormatException e) {
            Logger.logThrowable(e);
            return "";
        }
    }
}
