/*
 * Shows background choices in a RecyclerView and reports taps to a SelectionListener. Each item's
 * tintColor field is reused as its adapter position: setItems and onBindViewHolder stamp it, and
 * selection redraws, scrolling and the listener's index argument all read it. selectedIndex
 * decides how a row is drawn and how a tap behaves. The selected row is tracked by id in
 * selectedId, compared ignoring case.
 */
package background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.FileToolkit;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.makeup.adapter.BaseRecyclerAdapter;
import badge.BadgeUtils;
import badge.BadgeView;
import app.edit.MediaItem;
import app.edit.TaggedValue;
import app.image.BitmapUtil;
import image.loader.ImageLoader;
import photo.background.BackgroundModel;
import options.DisplayImageOptions;

import java.util.List;

public class BackgroundAdapter extends BaseRecyclerAdapter<MediaItem, BackgroundAdapter.ViewHolder> {
    /**
     * Changing this field directly does not redraw any rows, unlike setSelectedId.
     */
    public String selectedId = "original";
    public SelectionListener listener;

    @NonNull
    private final Context context;
    /**
     * Shared by every thumbnail load: one placeholder while loading and on failure, memory and
     * disk caching, and EXIF orientation applied.
     */
    final DisplayImageOptions loadingOptions = new DisplayImageOptions.ImageOptionsBuilder()
            .showImageOnLoading(R.drawable.ic_loading_black)
            .showImageOnFail(R.drawable.ic_loading_black)
            .cacheInMemory()
            .cacheOnDisk()
            .considerExifParams()
            .build();

    public BackgroundAdapter(@NonNull SmoothRecyclerView recyclerView) {
        super(recyclerView);
        this.context = recyclerView.getContext();
    }


    protected final class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image, colorBoard;
        FrameLayout originalLayout;
        ImageView selectRect;
        ImageView redPoint;
        BadgeView iconEffect;
        BadgeView colorBoardEffect;

        /**
         * Each holder loads the color board asset and attaches two badges at fixed dp offsets.
         * Which badge shows is decided later in onBindViewHolder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ic_riv);
            image.setBorderColor(Color.parseColor("#CDCBCB"));
            originalLayout = itemView.findViewById(R.id.original_fl);
            selectRect = itemView.findViewById(R.id.select_rect_iv);
            redPoint = itemView.findViewById(R.id.red_point_iv);
            colorBoard = itemView.findViewById(R.id.colorboard_miv);
            colorBoard.setImageBitmap(BitmapUtil.loadAssetBitmap(context, "colormask/sepan.png"));
            colorBoardEffect = new BadgeView(colorBoard.getContext(), colorBoard);
            BadgeUtils.attachBadge(colorBoard.getContext(), colorBoardEffect,
                    DensityUtils.dpToPx(colorBoard.getContext(), 15.0F), DensityUtils.dpToPx(colorBoard.getContext(), -14.0F));
            colorBoardEffect.show();
            RelativeLayout layout = itemView.findViewById(R.id.ic_riv_layout);
            iconEffect = new BadgeView(image.getContext(), layout);
            BadgeUtils.attachBadge(image.getContext(), iconEffect, DensityUtils.dpToPx(image.getContext(), 18.0F),
                    DensityUtils.dpToPx(image.getContext(), -12.0F));
            // The bound item is read back from the view tag set in onBindViewHolder.
            itemView.setOnClickListener(
                    v->{onItemClick(itemView, v);});
        }

        private void onItemClick(View holder, View v) {
            MediaItem item = (MediaItem) holder.getTag();
            // A tap on the row that is already selected is reported with tag 5 instead of
            // selecting it again.
            if (item.id.equalsIgnoreCase(selectedId)) {
                dispatchEdit(item);
            } else {
                handleClick(item);
            }
        }
    }


    /**
     * When isFreeUser is true, tapping kind 3 or 5, or a pro item of kind 0, only reports tag 12,
     * and nothing is selected. Otherwise kinds 1 and 3 are reported with tag 1 but never become
     * selected, and every other kind is selected first. Example: with isFreeUser false, tapping a
     * pro kind-0 item at position 4 selects it, sets selectedId to its id, and the listener gets
     * tag 1 with index 4.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void handleClick(MediaItem item) {
        if (item == null) return;
        if (3 == item.selectedIndex || 5 == item.selectedIndex) {
            if (BackgroundModel.isFreeUser(context)) {
                if (null != listener)
                    listener.onSelected(new TaggedValue<>(item, 12), item.tintColor);
                return;
            }
        }
        if (0 == item.selectedIndex && item.pro && BackgroundModel.isFreeUser(context)) {
            if (null != listener)
                listener.onSelected(new TaggedValue<>(item, 12), item.tintColor);
            return;
        }
        if (1 != item.selectedIndex && 3 != item.selectedIndex) {
            // selectItem runs before selectedId changes, so findById can still find the previous
            // row to redraw.
            selectItem(item, true);
            selectedId = item.id;
        }
        if (null != listener) listener.onSelected(new TaggedValue<>(item, 1), item.tintColor);
    }

    /**
     * A null list is ignored. Positions are restamped into tintColor before notifying, so the
     * selected item's index is current when scrolling to it.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<MediaItem> items) {
        if (null == items) return;
        this.items = items;
        MediaItem selectedItem = null;
        for (int i = 0; i < items.size(); i++) {
            MediaItem mediaItem = items.get(i);
            mediaItem.tintColor = i;
            if (mediaItem.id.equalsIgnoreCase(selectedId)) {
                selectedItem = mediaItem;
            }
        }
        notifyDataSetChanged();
        if (selectedItem != null) {
            scrollToItem(selectedItem.tintColor);
        }
    }

    /**
     * Linear search that returns the first matching id, or null when none matches.
     */
    private MediaItem findById(String id) {
        for (MediaItem item : items) {
            if (item.id.equalsIgnoreCase(id))
                return item;
        }
        return null;
    }

    private void dispatchEdit(MediaItem item) {
        if (null != listener) listener.onSelected(new TaggedValue<>(item, 5), item.tintColor);
    }

    private void clearBorder(RoundedImageView imageView) {
        imageView.setBorderWidth(0.0F);
    }

    private void applyBorder(RoundedImageView imageView) {
        imageView.setBorderWidth(2.0F);
        imageView.setBorderColor(context.getColor(R.color.group_divide_line));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MediaItem item = getItem(position);
        if (item == null) return;
        // Restamped on every bind so tintColor stays equal to the position last bound.
        item.tintColor = position;
        holder.itemView.setTag(item);
        if (item.id.equalsIgnoreCase(selectedId)) {
            holder.selectRect.setVisibility(View.VISIBLE);
        } else {
            holder.selectRect.setVisibility(View.GONE);
        }
        // Cleared first, because a recycled holder may still show the pro badge from an earlier
        // item.
        holder.iconEffect.reset();
        // Kind 1 shows only the color board badge, kind 4 shows the original layout, and kind 3
        // shows a resource image with no border and no selection frame.
        if (1 == item.selectedIndex) {
            holder.image.setVisibility(View.GONE);
            holder.originalLayout.setVisibility(View.GONE);
            BadgeUtils.setBadgeState(holder.colorBoardEffect, true, true);
        } else if (4 == item.selectedIndex) {
            BadgeUtils.setBadgeState(holder.colorBoardEffect, false, false);
            holder.image.setVisibility(View.GONE);
            holder.originalLayout.setVisibility(View.VISIBLE);
        } else if (3 == item.selectedIndex) {
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.image.setVisibility(View.VISIBLE);
            holder.originalLayout.setVisibility(View.GONE);
            holder.selectRect.setVisibility(View.GONE);
            BadgeUtils.setBadgeState(holder.colorBoardEffect, false, false);
            clearBorder(holder.image);
            holder.image.setImageResource(item.sourceType);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            clearBorder(holder.image);
            holder.originalLayout.setVisibility(View.GONE);
            BadgeUtils.setBadgeState(holder.colorBoardEffect, false, false);

            // Source priority: a set colorSource draws a bordered solid color; else thumbUrl is
            // loaded and pro items show their badge; else mediaId is loaded cropped, as a uri
            // string or through getContentUri; else the sourceType resource is shown.
            if (null != item.colorSource) {
                applyBorder(holder.image);
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.image.setImageDrawable(new ColorDrawable(item.getColor()));
            } else {
                if (!TextUtils.isEmpty(item.thumbUrl)) {
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.getInstance().loadUrl(holder.image.getContext(), item.thumbUrl, holder.image, loadingOptions);
                    if (item.pro)
                        holder.iconEffect.show();
                } else {
                    if (!TextUtils.isEmpty(item.mediaId)) {
                        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if(FileToolkit.isUri(item.mediaId)) {
                            ImageLoader.getInstance().loadString(holder.image.getContext(), item.mediaId, holder.image, loadingOptions);
                        } else {
                            ImageLoader.getInstance().loadUri(holder.image.getContext(), item.getContentUri(), holder.image, loadingOptions);
                        }
                    } else {
                        holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ImageLoader.getInstance().loadResource(holder.image.getContext(), item.sourceType, holder.image, loadingOptions);
                    }
                }
            }
        }
        holder.redPoint.setVisibility(View.INVISIBLE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false);
        return new ViewHolder(view);
    }

    /**
     * With notify true, the old and new rows are always redrawn; with false, only when the item
     * differs from selectedId. It also records selectedPosition and scrolls to the item, but does
     * not update selectedId itself.
     */
    protected void selectItem(MediaItem item, boolean notify) {
        if (null == item) {
            return;
        }
        if (notify || !item.id.equalsIgnoreCase(selectedId)) {
            MediaItem selectedItem = findById(selectedId);
            if (null != selectedItem) {
                notifyItemChanged(selectedItem.tintColor);
            }
            notifyItemChanged(item.tintColor);
            selectedPosition = item.tintColor;
            scrollToItem(selectedPosition);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * index is the item's position taken from tintColor. The item carries tag 1, 5 or 12,
     * depending on the path taken in onItemClick and handleClick.
     */
    public interface SelectionListener {
        void onSelected(TaggedValue<MediaItem> item, int index);
    }


}
