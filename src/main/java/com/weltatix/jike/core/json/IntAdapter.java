/*
 * Gson TypeAdapter for Integer that writes numbers or null and reads leniently, mapping null,
 * booleans and values that are not exact ints to 0 and logging parse failures.
 */
package com.weltatix.jike.core.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import com.weltatix.jike.core.log.Logger;

import java.io.IOException;

class IntAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        writeInteger(out, value);
    }

    public void writeInteger(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        return readInteger(in);
    }

    public Integer readInteger(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            // Null reads as 0, not null.
            return 0;
        } else if (in.peek() == JsonToken.BOOLEAN) {
            in.nextBoolean();
            return 0;
        } else if (in.peek() == JsonToken.NUMBER) {
            // nextInt throws for a number that is not an exact int, such as 1.5 or 3000000000; the
            // token is then consumed with nextString and 0 is returned.
            try {
                return in.nextInt();
            } catch (NumberFormatException e) {
                Logger.logThrowable(e);
                in.nextString();
                return 0;
            }
        }
        // Quoted values go through Integer.valueOf: "42" gives 42, while "4.2" or " 42" log and
        // give 0.
        String str = in.nextString();
        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException e) {
            Logger.logThrowable(e);
            return 0;
        }
    }
}
