/*
 * Shows content items as thumbnail cells with a title, a selection mark and a pro badge, and keeps
 * the selection by item id in selectedId so it survives a new list from setItems. A click reads
 * the item stored in the row's tag and passes it to selectItem. A pro item outside debug mode only
 * triggers onProRequired. Any other item goes through updateSelection, which refreshes the old and
 * new rows and scrolls. selectItem then stores the new id and reports the item with selectedIndex
 * to the listener.
 */
package app.videos.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.DensityUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.openapi.response.ContentResponse;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import java.util.List;

import badge.BadgeUtils;
import badge.BadgeView;
import image.loader.ImageLoader;
import options.DisplayImageOptions;
import resources.DrawableRes;
import resources.FFmpegManager;
import resources.LayoutIds;
import resources.ViewIds;

public class ContentAdapter extends SmoothListAdapter<ContentResponse.ContentGroup.ContentItem, ContentAdapter.ContentViewHolder> {
    /**
     * Shows the placeholder while loading and on failure, caches in memory and on disk, and resets
     * the view before each load.
     */
    final DisplayImageOptions imageOptions;
    private ContentListener listener;
    private final Context context;
    /**
     * Starts at -1, the id of the empty entry, so that entry is drawn as selected until another
     * item is chosen.
     */
    private int selectedId = -1;

    public ContentAdapter(SmoothRecyclerView recyclerView) {
        super(recyclerView);
        imageOptions = new DisplayImageOptions.ImageOptionsBuilder()
                .showImageOnLoading(DrawableRes.placeholder)
                .showImageOnFail(DrawableRes.placeholder)
                .cacheInMemory()
                .cacheOnDisk()
                .resetViewBeforeLoading().build();
        context = recyclerView.getContext();
    }

    /*Private*/

    @SuppressLint("NotifyDataSetChanged")
    private void selectItem(ContentResponse.ContentGroup.ContentItem item) {
        if (item == null) return;

        // Pro items are blocked unless FFmpegManager reports debug mode, and the current selection
        // stays as it was.
        if (item.getPro() && !FFmpegManager.getInstance().isDebugMode()) {
            if (listener != null)
                listener.onProRequired(item);
            return;
        }

        // This runs before selectedId changes, so updateSelection can still find and refresh the
        // previously selected row; the rebinds it schedules then see the new id.
        updateSelection(item, true);
        selectedId = item.getId();
        if (this.listener != null) {
            // selectedIndex was just set by updateSelection to the clicked item's position.
            this.listener.onItemSelected(item, selectedIndex);
        }
    }

    /**
     * Linear scan that returns the first match, or null when no item has the id; items must
     * already be set.
     */
    private ContentResponse.ContentGroup.ContentItem findItemById(int id) {
        for (ContentResponse.ContentGroup.ContentItem item : items) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    /**
     * Falls back to 0 when no item matches, so a missing id refreshes and scrolls to the first
     * row.
     */
    private int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id)
                return i;
        }
        return 0;
    }

    /*public*/

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<ContentResponse.ContentGroup.ContentItem> items) {
        // A null list is ignored and the previous items stay.
        if (items == null) return;
        this.items = items;
        ContentResponse.ContentGroup.ContentItem scrollItem = null;
        int position = 0;
        // Finds the first row whose id matches the current selection so the list can scroll to it
        // after the refresh; selectedIndex is not changed here.
        for (int i = 0; i < items.size(); i++) {
            ContentResponse.ContentGroup.ContentItem item = items.get(i);
            if (item.getId() == selectedId) {
                scrollItem = item;
                position = i;
                break;
            }
        }

        // The refresh comes before the scroll so the scroll targets a position in the new list.
        notifyDataSetChanged();

        if (scrollItem != null) {
            scrollToPosition(position);
        }
    }

    /*Override*/

    @Override
    public void onBindViewHolder(ContentViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ContentResponse.ContentGroup.ContentItem item = getItem(position);
        if (item == null) return;
        // The click handler reads the item back from this tag, not from the adapter position.
        holder.itemView.setTag(item);

        // Both branches set the state because holders are recycled and may carry the state of
        // another row.
        if (item.getId() == selectedId) {
            holder.selectedMark.setVisibility(View.VISIBLE);
            holder.titleText.setSelected(true);
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
            holder.titleText.setSelected(false);
        }

        // An id of -1 marks the empty entry
        if (item.getId() == -1) {
            holder.lockOverlay.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.INVISIBLE);
            holder.effectView.hide();
        } else {
            holder.lockOverlay.setVisibility(View.INVISIBLE);
            holder.container.setVisibility(View.VISIBLE);

            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.titleText.setText(item.getTitle());

            // Values not starting with "http" are loaded as asset paths. An empty URL starts no
            // load and clears the image.
            if (!TextUtils.isEmpty(item.getThumbUrl())) {
                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (!item.getThumbUrl().startsWith("http")) {
                    ImageLoader.getInstance().loadAsset(context, item.getThumbUrl(), holder.thumbnail, imageOptions);
                } else {
                    ImageLoader.getInstance().loadUrl(context, item.getThumbUrl(), holder.thumbnail, imageOptions);
                }
            } else {
                holder.thumbnail.setImageDrawable(null);
            }

            // The badge is shown or hidden explicitly since a recycled holder may still show it.
            if (item.getPro()) {
                holder.effectView.show();
            } else {
                holder.effectView.hide();
            }

        }

        // The play mark is hidden on every bound row.
        holder.playMark.setVisibility(View.INVISIBLE);
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it.
        View listItem = LayoutInflater.from(context).inflate(LayoutIds.contentItem, parent, false);
        return new ContentViewHolder(listItem);
    }

    /**
     * When fromTab is false, choosing the already selected id does nothing. Otherwise the old row
     * is refreshed only if its id is still in the list, and then the new row is refreshed, stored
     * as selectedIndex and scrolled to.
     */
    protected void updateSelection(ContentResponse.ContentGroup.ContentItem item, boolean fromTab) {
        if (item == null) return;
        if (!fromTab && item.getId() == selectedId) return;
        if (findItemById(selectedId) != null) {
            notifyItemChanged(indexOfId(selectedId));
        }
        int position = indexOfId(item.getId());
        notifyItemChanged(position);
        selectedIndex = position;

        scrollToPosition(selectedIndex);
    }

    protected final class ContentViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        RoundedImageView thumbnail;
        ImageView selectedMark;
        ImageView playMark;
        TextView titleText;
        ViewGroup lockOverlay;
        BadgeView effectView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.thumbContainer);
            thumbnail = itemView.findViewById(ViewIds.thumbImage);
            // The border colour is set once per holder; bind does not change it.
            thumbnail.setBorderColor(Color.parseColor("#CDCBCB"));
            selectedMark = itemView.findViewById(ViewIds.selectedMark);
            playMark = itemView.findViewById(ViewIds.playMark);
            titleText = itemView.findViewById(ViewIds.titleText);
            lockOverlay = itemView.findViewById(ViewIds.noneContainer);

            // The badge is attached to the thumbnail container with offsets of 17 dp and -13 dp.
            effectView = new BadgeView(context, container);
            BadgeUtils.apply(context, effectView, DensityUtils.dipToPixels(context, 17.0F), DensityUtils.dipToPixels(context, -13.0F));
            itemView.setOnClickListener(view -> onItemClick(itemView, view));
        }

        private void onItemClick(View itemView, View view) {
            ContentResponse.ContentGroup.ContentItem item = (ContentResponse.ContentGroup.ContentItem) itemView.getTag();
            selectItem(item);
        }
    }

    /*Setter*/

    public void setListener(ContentListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        // The position must be within items. Only the id and the display change: no scroll, no
        // listener call, and selectedIndex is not updated.
        ContentResponse.ContentGroup.ContentItem item = items.get(position);
        selectedId = item.getId();
        notifyDataSetChanged();
    }

    /**
     * onProRequired receives the blocked item, and onItemSelected receives the chosen item with
     * its row index.
     */
    public interface ContentListener {
        void onItemSelected(ContentResponse.ContentGroup.ContentItem item, int position);
        void onProRequired(ContentResponse.ContentGroup.ContentItem item);
    }
}
