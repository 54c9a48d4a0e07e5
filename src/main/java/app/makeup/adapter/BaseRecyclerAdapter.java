/*
 * Keeps a list of items for a SmoothRecyclerView and attaches itself to that view in the
 * constructor, so subclasses only add binding and selection. Item lookup and scrolling go through
 * helpers that tolerate missing data.
 */
package app.makeup.adapter;

import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    protected SmoothRecyclerView recyclerView;
    public List<T> items;

    public int selectedPosition;
    /**
     * The adapter is set on the view here, so building a subclass is enough to show it; clipping
     * is turned off so children can draw past their bounds and the padding.
     */
    protected BaseRecyclerAdapter(SmoothRecyclerView smoothRecyclerView) {
        recyclerView = smoothRecyclerView;
        recyclerView.setAdapter(this);
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);
    }

    protected T getItem(int position) {
        // Returns null for a null list or any index outside 0 to size-1.
        if (items == null || position< 0 || position> items.size()-1 ) return null;
        return items.get(position);
    }

    protected void scrollToItem(int index){
        if(recyclerView!=null){
            recyclerView.smoothScrollToPositionSafely(index,true);
        }

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
