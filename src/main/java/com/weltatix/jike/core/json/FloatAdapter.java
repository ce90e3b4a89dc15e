/*
 * Gson TypeAdapter for Float that writes numbers or null and reads leniently, turning null,
 * booleans and unparsable values into 0.
 */
package com.weltatix.jike.core.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import com.weltatix.jike.core.log.Logger;

import java.io.IOException;

final class FloatAdapter extends TypeAdapter<Float> {
    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        writeFloat(out, value);
    }

    public void writeFloat(JsonWriter out, Float value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value);
    }

    @Override
    public Float read(JsonReader in) throws IOException {
        return readFloat(in);
    }

    public Float readFloat(JsonReader in) throws IOException {
        // Null and boolean tokens are consumed so the reader advances before 0 is returned.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0F;
        } else if (in.peek() == JsonToken.BOOLEAN) {
            in.nextBoolean();
            return 0F;
        }
        // Number and string tokens both go through nextString and Float.valueOf, so 1e3 and "1e3"
        // both give 1000.0, while "abc" is logged and gives 0.
        String str = in.nextString();
        try {
            return Float.valueOf(str);
        } catch (NumberFormatException e) {
            Logger.logThrowable(e);
            return 0F;
        }
    }
}
