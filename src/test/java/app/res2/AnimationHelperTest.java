/*
 * Animates a plain view in and then out through AnimationHelper, and checks that the view carries
 * a 250 ms animation after each call.
 */
package app.res2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import testing.AppRule;

/** A view animated in, then out, with the app's own animations. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnimationHelperTest {
    @Rule
    public final AppRule host = new AppRule();

    @Test
    public void aViewAnimatesInThenOut() {
        View view = new View(RuntimeEnvironment.getApplication());
        AnimationHelper.animateIn(view);
        assertEquals(250, view.getAnimation().getDuration());
        AnimationHelper.animateOut(view);
        assertEquals(250, view.getAnimation().getDuration());
    }
}
