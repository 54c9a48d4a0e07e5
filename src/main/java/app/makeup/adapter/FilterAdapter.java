/*
 * Shows filter content items as a single-selection strip that tracks the choice by item id
 * (selectedId), so the choice survives setItems replacing the list. A tapped row's item is read
 * from the view tag set during binding. A pro item goes to onProItemClicked unless the user is
 * subscribed; any other item is selected, scrolled into view and reported through onFilterApplied
 * with its position. An item with id -1 is drawn as the "original" layout instead of a thumbnail.
 * Only the selected row shows its highlight rectangle and a selected title.
 */
package app.makeup.adapter;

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
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;
import com.jalsario.openapi.response.ContentResponse;

import app.image.ImageUtils;
import app.permission.SubscriptionManager;
import image.loader.ImageLoader;
import options.DisplayImageOptions;
import badge.BadgeUtils;
import badge.BadgeView;

import java.util.List;

/**
 * This is a singular selection implementation of adapter.
 */
public class FilterAdapter extends BaseRecyclerAdapter<ContentResponse.ContentGroup.ContentItem, FilterAdapter.FilterViewHolder> {
    /**
     * A loading drawable is shown both while loading and for an empty uri; images are cached in
     * memory and on disk, and EXIF data is taken into account.
     */
    final DisplayImageOptions displayOptions = new DisplayImageOptions.ImageOptionsBuilder()
            .showImageOnLoading(R.drawable.ic_loading_black).showImageForEmptyUri(R.drawable.ic_loading_black)
            .cacheInMemory().cacheOnDisk().considerExifParams().build();
    private final Context context;
    /**
     * Starts at -1, so an item with id -1 shows as selected until another is chosen.
     */
    private int selectedId = -1;
    private FilterSelectListener listener;

    public FilterAdapter(SmoothRecyclerView smoothRecyclerView) {
        super(smoothRecyclerView);
        context = smoothRecyclerView.getContext();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onItemClicked(ContentResponse.ContentGroup.ContentItem data) {
        if (data == null) return;
        // The pro check returns before any selection state changes, so the current choice stays
        // highlighted.
        if (data.getPro() && !SubscriptionManager.INSTANCE.isSubscribing(context)) {
            if (listener != null) {
                listener.onProItemClicked(data);
            }
            return;
        }
        // selectItem runs while selectedId still holds the old id, so it can find and refresh the
        // previously selected row. selectedId is updated right after, before those rows rebind, so
        // the new row draws highlighted.
        selectItem(data, true);
        selectedId = data.getId();
        if (null != listener) {
            // selectedPosition was just set by selectItem to the index of this item.
            listener.onFilterApplied(data, selectedPosition);
        }
    }

    private ContentResponse.ContentGroup.ContentItem findItemById(int id) {
        for (ContentResponse.ContentGroup.ContentItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    private String localizeTitle(Context context, String title) {
        return ImageUtils.localizeString(context, title, R.array.content_title_en, R.array.content_title);
    }

    private int indexOfId(int id) {
        for (int position = 0; position < items.size(); position++) {
            ContentResponse.ContentGroup.ContentItem item = items.get(position);
            if (item.getId() == id) {
                return position;
            }
        }
        // An id that is not in the list maps to row 0. This is why selectItem checks findItemById
        // before refreshing the old row.
        return 0;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<ContentResponse.ContentGroup.ContentItem> data) {
        // A null list is ignored and the current items stay.
        if (data == null) return;
        items = data;
        int itemPos = 0;
        ContentResponse.ContentGroup.ContentItem selected = null;
        // Finds where the kept selectedId sits in the new list so the strip can scroll to it after
        // the refresh; if the id is absent, nothing scrolls and selectedId is kept.
        for (int position = 0; position < data.size(); position++) {
            ContentResponse.ContentGroup.ContentItem item = data.get(position);
            if (item.getId() == selectedId) {
                selected = item;
                itemPos = position;
                break;
            }
        }
        notifyDataSetChanged();
        if (selected != null) {
            scrollToItem(itemPos);
        }
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ContentResponse.ContentGroup.ContentItem item = getItem(position);
        if (item == null) return;
        holder.itemView.setTag(item);
        // The highlight follows the id, not the position, so it stays correct when rows move.
        if (item.getId() == selectedId) {
            holder.selectRect.setVisibility(View.VISIBLE);
            holder.titleView.setSelected(true);
        } else {
            holder.selectRect.setVisibility(View.INVISIBLE);
            holder.titleView.setSelected(false);
        }
        // Id -1 shows the "original" layout and hides the thumbnail and the pro badge.
        if (item.getId() == -1) {
            holder.originalLayout.setVisibility(View.VISIBLE);
            holder.iconLayout.setVisibility(View.INVISIBLE);
            holder.roundedHelper.hide();
        } else {
            holder.originalLayout.setVisibility(View.INVISIBLE);

            holder.iconLayout.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            // Titles go through localizeTitle, which passes the two title arrays to
            // ImageUtils.localizeString.
            holder.titleView.setText(localizeTitle(context, item.getTitle()));

            if (!TextUtils.isEmpty(item.getThumbUrl())) {
                holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A thumbnail path not starting with "http" is loaded as an asset, anything else
                // as a URL. An empty path clears the image so a recycled row does not keep an old
                // thumbnail.
                if (!item.getThumbUrl().startsWith("http")) {
                    ImageLoader.getInstance().loadAsset(holder.icon.getContext(), item.getThumbUrl(), holder.icon, displayOptions);
                } else {
                    ImageLoader.getInstance().loadUrl(holder.icon.getContext(), item.getThumbUrl(), holder.icon, displayOptions);
                }
            } else {
                holder.icon.setImageDrawable(null);
            }
            if (item.getPro()) {
                holder.roundedHelper.show();
            } else {
                holder.roundedHelper.hide();
            }
        }
        // The red point is hidden on every bind.
        holder.redPoint.setVisibility(View.INVISIBLE);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }

    protected void selectItem(ContentResponse.ContentGroup.ContentItem item, boolean scroll) {
        if (item == null) return;
        // With scroll false and the same id already selected, nothing happens; with scroll true,
        // the rows are always refreshed and scrolled to.
        if (scroll || item.getId() != selectedId) {
            if (findItemById(selectedId) != null) {
                // Refreshing the old row clears its highlight once it rebinds.
                notifyItemChanged(indexOfId(selectedId));
            }
            int index = indexOfId(item.getId());
            notifyItemChanged(index);
            selectedPosition = index;
            scrollToItem(index);
        }
    }

    public void setOnFilterListener(FilterSelectListener filterSelectListener) {
        listener = filterSelectListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectPosition(int pos) {
        // Sets the selection by position without scrolling, updating selectedPosition or calling
        // the listener; pos must be a valid index or List.get throws.
        ContentResponse.ContentGroup.ContentItem item = items.get(pos);
        selectedId = item.getId();
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedId(int id) {
        // The id does not have to be in the list; if it is not, no row is highlighted.
        selectedId = id;
        notifyDataSetChanged();
    }

    public interface FilterSelectListener {
        void onFilterApplied(ContentResponse.ContentGroup.ContentItem data, int pos);
        void onProItemClicked(ContentResponse.ContentGroup.ContentItem item);
    }

    protected final class FilterViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView icon;
        ViewGroup iconLayout;
        ImageView selectRect;
        ImageView redPoint;
        TextView titleView;
        ViewGroup originalLayout;
        BadgeView roundedHelper;

        public FilterViewHolder(View itemView) {
            super(itemView);
            iconLayout = itemView.findViewById(R.id.ic_riv_layout);
            icon = itemView.findViewById(R.id.ic_riv);
            icon.setBorderColor(Color.parseColor("#CDCBCB"));
            selectRect = itemView.findViewById(R.id.select_rect_iv);
            redPoint = itemView.findViewById(R.id.red_point_iv);
            titleView = itemView.findViewById(R.id.tv_item_name);
            originalLayout = itemView.findViewById(R.id.llyt_original);
            // The pro badge is attached to the icon layout at an offset of 17dp and -13dp, and
            // each bind shows or hides it.
            roundedHelper = new BadgeView(icon.getContext(), iconLayout);
            BadgeUtils.applyOffset(icon.getContext(), roundedHelper, DensityUtils.dipToPx(icon.getContext(), 17.0F), DensityUtils.dipToPx(icon.getContext(), -13.0F));

            // The click reads the tag set in onBindViewHolder; a null tag is ignored by
            // onItemClicked.
            itemView.setOnClickListener((v) -> onItemClick(itemView, v));
        }

        private void onItemClick(View itemView, View v) {
            ContentResponse.ContentGroup.ContentItem data = (ContentResponse.ContentGroup.ContentItem) itemView.getTag();
            onItemClicked(data);
        }
    }
}
