package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.tools.KeepUserOriginResource;

import org.junit.Test;

import java.util.Collections;

import app.res.ViewIds;
import app.ui.HttpRequestsKt;

/** Whether the server keeps the user's original pictures (the delete-originals switch). */
public class KeepOriginalsTest extends StandInTest {

    private Boolean keptOnServer() throws InterruptedException {
        KeepUserOriginResource r = await((scope, c) -> HttpRequestsKt.fetchKeepResourceStatus(c));
        return r.getUserOriginImageAuthority();
    }

    @Test
    public void originalsAreDeletedUntilTheUserTurnsTheSwitchOff() throws Exception {
        start(Collections.emptyMap());
        // nothing chosen yet: the switch is on, and a tap turns it off, which keeps the originals
        FragmentContainerActivity screen = open(DeleteResourceConfigFragment.class, null);
        screen.findViewById(ViewIds.deleteSwitch).performClick();
        settle(1500);
        assertEquals(Boolean.TRUE, keptOnServer());
        screen.findViewById(ViewIds.deleteSwitch).performClick();
        settle(1500);
        assertEquals(Boolean.FALSE, keptOnServer());
        screen.findViewById(ViewIds.backButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSwitchStartsFromTheSavedChoice() throws Exception {
        start(Collections.emptyMap());
        // chosen earlier: keep the originals, so the switch starts off and a tap turns deleting on
        await((scope, c) -> HttpRequestsKt.updateKeepResourceStatus(true, c));
        FragmentContainerActivity screen = open(DeleteResourceConfigFragment.class, null);
        screen.findViewById(ViewIds.deleteSwitch).performClick();
        settle(1500);
        assertEquals(Boolean.FALSE, keptOnServer());
    }
}
