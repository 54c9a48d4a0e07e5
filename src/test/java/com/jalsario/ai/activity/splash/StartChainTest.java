/*
 * Walks a new install through every screen of its first start. Each activity is built from the
 * intent the previous one started, its controls are clicked, and the next intent is read, so the
 * steps must run in this order. The onboarding quiz is answered with real touch events through
 * tapOption. The answers are then read back from the server with a blocking coroutine call.
 * Finally, Home's first visit is checked to lead to the onboarding end screen and on to the
 * paywall.
 */
package com.jalsario.ai.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalsario.ai.R;
import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.ai.activity.splash.visual.OnBoardingActivity;
import com.jalsario.ai.activity.subscribe.SubscribeActivity;
import com.jalsario.ai.activity.splash.visual.OnBoardingEndActivity;
import com.jalsario.ai.activity.splash.visual.SplashActivity;
import com.jalsario.ai.activity.splash.visual.WelcomeActivity;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.soreal.avatar.UserProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import app.image.AppPrefs;
import app.ui.HttpRequestsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import testing.AppRule;

import static testing.AppHost.nextStarted;
import static testing.AppHost.settle;

/**
 * The first start of a new install, under the manifest's AIApplication and on the stand-in server:
 * Splash -> Welcome -> agree -> OnBoarding quiz -> the answers saved on the server -> Home, which
 * opens the onboarding's end, which opens the paywall.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartChainTest {
    @Rule
    public final AppRule host = new AppRule();

    @Test
    public void firstStartRunsWelcomeOnboardingThenHome() throws Exception {
        // Fails fast if the application is not AIApplication, so later failures are not blamed on
        // the screens.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AIApplication);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.tv_welcome_agree).performClick();
        next = nextStarted(welcome);
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        // Agreeing clears the first-run flag at once, before onboarding is built.
        assertFalse(AppPrefs.isStudioRunFirst());

        Activity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        ViewPager pager = onBoarding.findViewById(R.id.on_boarding_pager_container);
        // The continue button on the first page moves the pager on. settle lets the page change
        // finish before the next page's views are read.
        pager.findViewById(R.id.tv_welcome_continue).performClick();
        settle(1000);
        tapOption(pager.getChildAt(1), 2);       // age "25–34": the next question follows by itself
        settle(1000);
        // The age answer advanced the pager by itself, to index 2.
        assertEquals(2, pager.getCurrentItem());
        View lastPage = pager.getChildAt(2);
        TextView confirm = lastPage.findViewById(R.id.tv_question_confirm);
        // Confirm stays disabled until an option on the last page is picked.
        assertFalse(confirm.isEnabled());
        tapOption(lastPage, 4);                  // ethnicity "White"
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        next = nextStarted(onBoarding);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home receives extra_from_where 1 from onboarding. The paywall below receives 36 from the
        // end screen.
        assertEquals(1, next.getIntExtra("extra_from_where", -1));
        // runBlocking lets Java call the suspend function fetchUserProfile, passing its
        // continuation c, and blocks until the server's profile returns.
        UserProfile saved = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> HttpRequestsKt.fetchUserProfile(c));
        // The saved values are the tapped indices, 2 and 4, not the option labels.
        assertEquals(2, saved.getAge());
        assertEquals(4, saved.getEthnicity());

        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Home's first visit after onboarding starts the end screen itself, with no click.
        next = nextStarted(home);
        assertEquals(OnBoardingEndActivity.class.getName(), next.getComponent().getClassName());

        Activity end = Robolectric.buildActivity(OnBoardingEndActivity.class, next).setup().get();
        // Onboarding counts as done as soon as the end screen is set up.
        assertTrue(AppPrefs.isOnboardingDone());
        end.findViewById(R.id.tv_continue).performClick();
        next = nextStarted(end);   // the paywall, which an unpaid user sees
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(36, next.getIntExtra("extra_from_where", -1));
    }

    /** A tap on the option's own view, which takes touches rather than clicks. */
    private static void tapOption(View page, int index) {
        // The list is measured and laid out by hand at 1080 by 1600 so that its child views exist
        // and the tapped one has a size. Without this, getChildAt could return null.
        RecyclerView options = page.findViewById(R.id.rv_options);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1080, 1600);
        View option = options.getChildAt(index).findViewById(R.id.obov_bg_view);
        // Both events share one time so they form a single tap, and each is recycled after
        // dispatch.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch lands at (10,10), inside the option's background view.
            MotionEvent e = MotionEvent.obtain(t, t, action, 10, 10, 0);
            option.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
