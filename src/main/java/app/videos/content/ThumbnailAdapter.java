/*
 * Shows content items as thumbnail cells with a pro badge and keeps the selection by id. Clicks go
 * from the row tag to selectItem. That method checks StickerModel.canDownload for pro items, then
 * runs updateSelection to refresh the rows, store selectedIndex and scroll, and finally stores the
 * id and informs the listener. Bound rows show no selection state: the selected mark is hidden on
 * each bind.
 */
package app.videos.content;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import resources.LayoutIds;
import resources.ViewIds;
import sticker2.StickerModel;

public class ThumbnailAdapter extends SmoothListAdapter<ContentResponse.ContentGroup.ContentItem, ThumbnailAdapter.ThumbnailViewHolder> {
    final DisplayImageOptions imageOptions;
    private ThumbnailListener listener;
    /**
     * Defaults to 0, so before any click setItems scrolls to an item with id 0 if the list
     * contains one.
     */
    private int selectedId;

    public ThumbnailAdapter(SmoothRecyclerView thumbnailList) {
        super(thumbnailList);
        imageOptions = new DisplayImageOptions.ImageOptionsBuilder()
                .showImageOnLoading(DrawableRes.placeholder)
                .showImageOnFail(DrawableRes.placeholder)
                .cacheInMemory()
                .cacheOnDisk()
                .resetViewBeforeLoading().build();
    }

    /*Private*/

    private void clearBorder(RoundedImageView thumbnail) {
        // Removes any border, so thumbnails that have a URL are drawn borderless.
        thumbnail.setBorderWidth(0.0F);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void selectItem(ContentResponse.ContentGroup.ContentItem item) {
        if (item == null) return;

        // A pro item is blocked unless StickerModel.canDownload() returns true, and the listener
        // is told without the item.
        if (item.getPro() && !StickerModel.canDownload()) {
            if (listener != null)
                listener.onProRequired();
            return;
        }

        // This must precede the id update so the previous row can still be located and refreshed.
        updateSelection(item, true);
        selectedId = item.getId();
        if (this.listener != null) {
            this.listener.onItemSelected(item, selectedIndex);
        }
    }

    private ContentResponse.ContentGroup.ContentItem findItemById(int id) {
        for (ContentResponse.ContentGroup.ContentItem item : items) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    /**
     * Returns 0 when the id is absent, so a missing id refreshes and scrolls to the first row.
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
        // Only the first row with the current id is used as the scroll target.
        for (int i = 0; i < items.size(); i++) {
            ContentResponse.ContentGroup.ContentItem item = items.get(i);
            if (item.getId() == selectedId) {
                scrollItem = item;
                position = i;
                break;
            }
        }

        notifyDataSetChanged();

        if (scrollItem != null) {
            scrollToPosition(position);
        }
    }

    /*Override*/

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ContentResponse.ContentGroup.ContentItem item = getItem(position);
        if (item == null) return;
        holder.itemView.setTag(item);

        // The mark and badge are reset on every bind because holders are recycled.
        holder.selectedMark.setVisibility(View.GONE);
        holder.selectorEffect.hide();
        holder.thumbnail.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(item.getThumbUrl())) {
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            clearBorder(holder.thumbnail);

            // Every non-empty URL is loaded as a URL; asset paths are not treated differently
            // here.
            ImageLoader.getInstance().loadUrl(holder.thumbnail.getContext(), item.getThumbUrl(), holder.thumbnail, imageOptions);

            // The badge appears only for pro items that also have a thumbnail URL.
            if (item.getPro()) {
                holder.selectorEffect.show();
            }
        } else {
            // An empty URL clears the image and starts no load.
            holder.thumbnail.setImageDrawable(null);
        }

        holder.playMark.setVisibility(View.INVISIBLE);
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.thumbnailItem, parent, false);
        return new ThumbnailViewHolder(listItem);
    }

    protected void updateSelection(ContentResponse.ContentGroup.ContentItem item, boolean fromTab) {
        if (item == null) return;
        // Reselecting the same id is skipped only when fromTab is false; selectItem always passes
        // true.
        if (!fromTab && item.getId() == selectedId) return;
        if (findItemById(selectedId) != null) {
            notifyItemChanged(indexOfId(selectedId));
        }
        int position = indexOfId(item.getId());
        notifyItemChanged(position);
        selectedIndex = position;

        scrollToPosition(selectedIndex);
    }

    protected final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView thumbnail;
        ImageView selectedMark;
        ImageView playMark;
        BadgeView selectorEffect;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.thumbImage);
            thumbnail.setBorderColor(Color.parseColor("#CDCBCB"));
            selectedMark = itemView.findViewById(ViewIds.selectedMark);
            playMark = itemView.findViewById(ViewIds.playMark);
            RelativeLayout container = itemView.findViewById(ViewIds.thumbContainer);

            selectorEffect = new BadgeView(thumbnail.getContext(), container);
            // The badge is placed on the container with offsets of 17 dp and -10 dp.
            BadgeUtils.apply(thumbnail.getContext(), selectorEffect, DensityUtils.dipToPixels(thumbnail.getContext(), 17.0F), DensityUtils.dipToPixels(thumbnail.getContext(), -10.0F));
            // The click resolves to the item tagged during the last bind.
            itemView.setOnClickListener(view -> onItemClick(itemView, view));
        }

        private void onItemClick(View itemView, View view) {
            ContentResponse.ContentGroup.ContentItem item = (ContentResponse.ContentGroup.ContentItem) itemView.getTag();
            selectItem(item);
        }
    }

    /*Setter*/

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    public interface ThumbnailListener {
        void onItemSelected(ContentResponse.ContentGroup.ContentItem item, int position);

        void onProRequired();
    }
}
