/*
 * Gson TypeAdapter for Boolean that writes values as JSON booleans or null and reads leniently,
 * mapping loose input to a Boolean instead of failing.
 */
package com.weltatix.jike.core.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import com.weltatix.jike.core.log.Logger;

import java.io.IOException;

final class BooleanAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        writeBoolean(out, value);
    }

    public void writeBoolean(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        return readBoolean(in);
    }

    public Boolean readBoolean(JsonReader in) throws IOException {
        // JSON null reads as false, not null, so writing a value that was read back emits false
        // instead of null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return false;
        } else if (in.peek() == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        // Other tokens are read as text and parsed by Boolean.valueOf, which ignores case: "TRUE"
        // gives true, while "1", "yes" or the number 1 all give false. An object or array makes
        // nextString throw, which is not caught here.
        try {
            String str = in.nextString();
            return Boolean.valueOf(str);
        } catch (NumberFormatException e) {
            Logger.logThrowable(e);
            return false;
        }
    }
}
