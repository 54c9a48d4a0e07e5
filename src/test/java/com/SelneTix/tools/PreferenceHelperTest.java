/*
 * Checks that PreferenceHelper, once initialised, keeps a stored string when the same key is later
 * written with an empty string. It also checks that an integer round-trips under the same file
 * name.
 */
package com.SelneTix.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Preferences go through MmkvStore; an empty string never overwrites a stored one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceHelperTest {

    @Test
    public void emptyValueKeepsTheStoredString() {
        Context context = RuntimeEnvironment.getApplication();
        // init has to run before any put or get call here.
        PreferenceHelper.init(context);
        PreferenceHelper.putString(context, "configFile", "country", "FR");
        // This empty write is expected to be ignored, so the read returns the earlier FR rather
        // than the default "none".
        PreferenceHelper.putString(context, "configFile", "country", "");
        assertEquals("FR", PreferenceHelper.getString(context, "configFile", "country", "none"));
        PreferenceHelper.putInt(context, "configFile", "launches", 3);
        assertEquals(3, PreferenceHelper.getInt(context, "configFile", "launches", 0));
    }
}
