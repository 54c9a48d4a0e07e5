/*
 * Tests PageLayoutManager, which lays RecyclerView items out in horizontal pages of a given number
 * of columns and rows, here two by two over six blank items. The first test measures and lays out
 * a bare 400 by 400 list and checks how many children exist and where they sit. The second test
 * attaches the list to an activity, scrolls it a little and lets the looper run, then checks that
 * a whole page has turned.
 */
package com.jalsario.soreal.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import testing.AppRule;

/** Six items in pages of two columns by two rows: the first page and the next one's first item. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PageLayoutManagerTest {
    @Rule
    public final AppRule host = new AppRule();

    @Test
    public void itemsAreLaidOutInPages() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new PageLayoutManager(2, 2));
        list.setAdapter(sixItems());
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        // At 200-pixel cells, page one holds positions 0 to 3. Five children means the first item
        // of page two, just off screen, is laid out too, while position 5 is not.
        assertEquals(5, list.getChildCount());
        // Child 3 is the bottom-right cell of page one, so its left edge is at column 1 × 200 =
        // 200.
        assertEquals(200, list.getChildAt(3).getLeft());
        // Child 4 opens page two one page width to the right, at 400.
        assertEquals(400, list.getChildAt(4).getLeft());
    }

    @Test
    public void aSwipeTurnsAWholePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new PageLayoutManager(2, 2));
        list.setAdapter(sixItems());
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
        // A 100-pixel scroll is only a quarter of a page. The 700 ms of looper time lets the list
        // settle, after which the list must have moved a full 400.
        list.scrollBy(100, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // the next page's first item is now where the first page began
        assertEquals(0, list.getLayoutManager().findViewByPosition(4).getLeft());
    }

    /**
     * The items are empty Views, so any position checked in these tests comes from the layout
     * manager alone.
     */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> sixItems() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 6; }
        };
    }
}
