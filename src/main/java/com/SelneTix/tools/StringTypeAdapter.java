package com.SelneTix.tools;

import java.io.IOException;

/**
 * Gson adapter for String fields that also accepts JSON numbers and booleans, turning them into
 * text.
 */
public class StringTypeAdapter extends com.google.gson.s_2<String> {
    @Override
    public void d(od.c_2 out, String value) throws IOException {
        if (value == null) {
            out.O();
        } else {
            out.m0(value);
        }
    }

    @Override
    public String b(od.a_2 in) throws IOException {
        od.b_2 r = in.g0();
        switch (r) {
            case NULL: {
                in.a0();
                return null;
            }
            case NUMBER: {
                double v = in.S();
                // Whole values print with no fraction: 3.0 gives "3" and 2.5 gives "2.5".
                return v % 1 == 0 ? String.valueOf((long) v) : String.valueOf(v);
            }
            case STRING: {
                return in.c0();
            }
            case BOOLEAN: {
                return String.valueOf(in.O());
            }
        }
        // Any other token falls through to null.
        return null;
    }
}
