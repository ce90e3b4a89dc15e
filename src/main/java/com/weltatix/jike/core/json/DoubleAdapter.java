/*
 * Gson TypeAdapter for Double that writes numbers or null and reads leniently, turning null,
 * booleans and unparsable values into 0 and logging parse failures.
 */
package com.weltatix.jike.core.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import com.weltatix.jike.core.log.Logger;

import java.io.IOException;

final class DoubleAdapter extends TypeAdapter<Double> {
    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        writeDouble(out, value);
    }

    public void writeDouble(JsonWriter out, Double value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value);
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        return readDouble(in);
    }


    public Double readDouble(JsonReader in) throws IOException {
        // Null and boolean tokens are consumed before 0 is returned so the reader moves on to the
        // next value.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0D;
        } else if (in.peek() == JsonToken.BOOLEAN) {
            in.nextBoolean();
            return 0D;
        } else if (in.peek() == JsonToken.NUMBER) {
            // If nextDouble throws, nextString consumes the token so the stream stays positioned
            // after it.
            try {
                return in.nextDouble();
            } catch (NumberFormatException e) {
                Logger.logThrowable(e);
                in.nextString();
                return 0D;
            }
        }
        // Quoted numbers are parsed here: "3.5" gives 3.5 and "abc" logs and gives 0. An object or
        // array makes nextString throw, which is not caught.
        String str = in.nextString();
        try {
            return Double.valueOf(str);
        } catch (NumberFormatException e) {
            Logger.logThrowable(e);
            return 0D;
        }
    }
}
