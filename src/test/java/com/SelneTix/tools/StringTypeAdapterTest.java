/*
 * Parses small SplashResponse JSON through the app's shared Gson instances and checks how number,
 * boolean and null JSON values land in String fields.
 */
package com.SelneTix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalsario.openapi.response.SplashResponse;

import org.junit.Test;

/** The app's Gson (GsonUtil) reads JSON numbers and booleans into String fields as text. */
public class StringTypeAdapterTest {

    /**
     * Wraps one bean in a result array next to configVersion 7 and returns the first element.
     */
    private static SplashResponse.SplashBean parse(String bean) {
        String json = "{\"configVersion\":7,\"result\":[" + bean + "]}";
        return GsonUtil.getInstance().fromJson(json, SplashResponse.class).getResult().get(0);
    }

    @Test
    public void wholeNumbersLoseTheFractionOthersKeepIt() {
        SplashResponse.SplashBean bean = parse("{\"clientVer\":3.0,\"sponsor\":2.5,\"title\":\"x\"}");
        // 3.0 comes back as "3" because its fraction is zero, while 2.5 keeps its fraction.
        assertEquals("3", bean.getClientVer());
        assertEquals("2.5", bean.getSponsor());
        assertEquals("x", bean.getTitle());
        // getGson is checked separately from getInstance, and it too must read the integer 7 as
        // "7".
        assertEquals("7", GsonUtil.getGson().fromJson("{\"configVersion\":7}", SplashResponse.class).getConfigVersion());
    }

    @Test
    public void aLongNumericIdKeepsEveryDigit() {
        // Nineteen digits exceed what a double holds exactly, so every digit survives only if the
        // text is taken from the number token without passing through a double.
        assertEquals("1234567890123456789", parse("{\"title\":1234567890123456789}").getTitle());
    }

    @Test
    public void booleansBecomeTextAndNullStaysNull() {
        SplashResponse.SplashBean bean = parse("{\"trackingName\":true,\"link\":null}");
        assertEquals("true", bean.getTrackingName());
        // A JSON null leaves the field null rather than holding the text "null".
        assertNull(bean.getLink());
    }
}
