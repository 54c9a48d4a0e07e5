package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.engine.ImageHistory;
import testing.AppRule;
import testing.HostGl;

/** Filter: a catalogue filter, fetched from the app's server, confirmed into the editor; pro filters are for subscribers; Random always switches the filter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** the packages come from the content server */
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void aFilterIsDownloadedAndChangesThePhotoInTheHistory() throws Exception {
        ToolHost host = new ToolHost(folder.getRoot());
        int before = ToolHost.shown().getPixel(10, 10);
        Activity filter = host.open(R.id.tb_filter);
        // a free user's pro filter opens the paywall
        Editor.pick(filter, R.id.feature_items_rv, 2);
        ToolHost.assertStarted(filter, "SubscribeActivity");
        Editor.pick(filter, R.id.feature_items_rv, 1);
        ToolHost.rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(filter, R.id.aciv_confirm));
        assertEquals(1, ImageHistory.getInstance().current().getFilterId());
        // the editor shows the filtered photo
        ToolHost.until(() -> ToolHost.shown().getPixel(10, 10) != before);
    }

    @Test
    @SuppressWarnings("removal")
    public void aFreeUsersRandomTapAlwaysSwitchesTheFilter() throws Exception {
        Activity filter = new ToolHost(folder.getRoot()).open(R.id.tb_filter);
        RecyclerView list = filter.findViewById(R.id.feature_items_rv);
        // a tap that finds no other filter spins on the main thread, which no interrupt stops: stopped, it fails the test
        Thread main = Thread.currentThread();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(90_000);
                main.stop();
            } catch (InterruptedException done) {
            }
        });
        watchdog.start();
        try {
            int shown = 0;
            for (int tap = 0; tap < 5; tap++) {
                filter.findViewById(R.id.tv_choose_filter).performClick();
                ToolHost.rendered();
                int before = shown;
                shown = ToolHost.await(() -> {
                    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                        if (row != null && row.itemView.findViewById(R.id.select_rect_iv).getVisibility() == View.VISIBLE) return i;
                    }
                    return null;
                });
                assertNotEquals(before, shown);
            }
        } finally {
            watchdog.interrupt();
        }
    }
}
