package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.widgets.TitleLayoutView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.garretec.GarreTecFetcherProvider;
import app.res.ViewIds;
import app.ui.HttpRequestsKt;
import app.ui3.MmkvStore;

/** The welcome points that Home asks for, and the points page with the balance, whose Get points opens the checkout. */
public class AiPointsTest extends StandInTest {

    @Test
    public void theWelcomePointsReachTheBalanceOnThePointsPage() throws Exception {
        start(Collections.emptyMap());
        FragmentContainerActivity screen = open(GarreTecFragment.class, null);
        List<Integer> given = new ArrayList<>();
        // as Home asks when it opens
        HttpRequestsKt.fetchFreePoints(screen.getLifecycle(), given::add);
        settle(2000);
        assertEquals(Collections.singletonList(30), given);
        GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().refresh();
        settle(1500);
        String shown = ((TextView) screen.findViewById(ViewIds.garreTecShow)).getText().toString();
        assertTrue(shown, shown.contains("30"));
        // Get points, the title's right text, opens the checkout
        ((TitleLayoutView) screen.findViewById(ViewIds.titleLayout)).getRightTextView().performClick();
        assertEquals(GarreTecCheckoutFragment.class.getName(), shadowOf(screen).getNextStartedActivity().getStringExtra("ai.dest.fragment"));
    }

    @Test
    public void welcomePointsAreAskedForOnlyUntilTheServerHasAnswered() throws Exception {
        start(Collections.emptyMap());
        FragmentContainerActivity screen = open(GarreTecFragment.class, null);
        List<Integer> given = new ArrayList<>();
        HttpRequestsKt.fetchFreePoints(screen.getLifecycle(), given::add);
        settle(2000);
        // answered: Home's next start asks nothing
        HttpRequestsKt.fetchFreePoints(screen.getLifecycle(), given::add);
        settle(1000);
        assertEquals(1, given.size());
        // a reinstall forgets the answer; the server refuses a second gift (40020), which also counts
        MmkvStore.INSTANCE.remove("configFile", "keyNewUserAiPointsGet", null);
        HttpRequestsKt.fetchFreePoints(screen.getLifecycle(), given::add);
        settle(2000);
        assertEquals(1, given.size());
        assertTrue(MmkvStore.getBoolean("configFile", "keyNewUserAiPointsGet", false, null));
    }
}
