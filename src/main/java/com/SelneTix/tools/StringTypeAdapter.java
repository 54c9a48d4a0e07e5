package com.SelneTix.tools;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Gson adapter that writes Strings as they are and reads any scalar JSON token as a String.
 * Numbers, booleans and null all end up as a String or null.
 */
public class StringTypeAdapter extends com.google.gson.TypeAdapter<String> {
    @Override
    public void write(com.google.gson.stream.JsonWriter out, String value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public String read(com.google.gson.stream.JsonReader in) throws IOException {
        com.google.gson.stream.JsonToken r = in.peek();
        switch (r) {
            case NULL: {
                in.nextNull();
                return null;
            }
            case NUMBER: {
                BigDecimal v = new BigDecimal(in.nextString());
                // Whole numbers lose their decimals: "3.0" becomes "3", "0.00" becomes "0" and
                // "1e3" becomes "1000". Other numbers go through double, so "2.50" becomes "2.5".
                return v.signum() == 0 || v.stripTrailingZeros().scale() <= 0
                        ? v.toBigInteger().toString() : String.valueOf(v.doubleValue());
            }
            case STRING: {
                return in.nextString();
            }
            case BOOLEAN: {
                return String.valueOf(in.nextBoolean());
            }
        }
        // Tokens other than the four above give null.
        return null;
    }
}
