/*
 * Base for the list adapters here. It keeps a public items list and selectedIndex, registers
 * itself on the SmoothRecyclerView when constructed, and turns off child and padding clipping so
 * that rows can draw outside their bounds.
 */
package app.videos.content;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import java.util.List;

public abstract class SmoothListAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    public List<T> items;
    public int selectedIndex;
    protected SmoothRecyclerView recyclerView;

    protected SmoothListAdapter(SmoothRecyclerView view) {
        recyclerView = view;
        view.setAdapter(this);
        view.setClipChildren(false);
        view.setClipToPadding(false);
    }

    protected T getItem(int index) {
        // An out-of-range index or a missing list gives null instead of an exception.
        if (items == null || index < 0 || index >= items.size()) return null;
        return items.get(index);
    }

    protected void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPositionSafely(position, true);
        }
    }

    @Override
    public int getItemCount() {
        // No list counts as zero rows.
        return items != null ? items.size() : 0;
    }
}
