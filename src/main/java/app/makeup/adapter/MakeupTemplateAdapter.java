/*
 * Shows makeup templates as a single-selection strip of thumbnails without titles, keeping the
 * choice as an item id (selectedId) so it survives a new list from setItems. Taps read the
 * template from the row's tag. A pro template goes to onProItemClicked, with no argument, unless
 * the user is subscribed; otherwise the template is selected, scrolled into view and reported
 * through onTemplateSelected with its position. Id -1 is drawn as the "original" layout.
 * setSelectedId only stores the id and leaves redrawing to later binds.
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

import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.DensityUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupTemplateBean;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.permission.SubscriptionManager;
import image.loader.ImageLoader;
import options.DisplayImageOptions;
import badge.BadgeUtils;
import badge.BadgeView;

import java.util.List;

/**
 * This is a singular selection implementation of adapter.
 */
public class MakeupTemplateAdapter extends BaseRecyclerAdapter<MakeupTemplateBean, MakeupTemplateAdapter.MakeupViewHolder> {
    final DisplayImageOptions displayOptions = new DisplayImageOptions.ImageOptionsBuilder()
            .showImageOnLoading(R.drawable.ic_loading_black).showImageForEmptyUri(R.drawable.ic_loading_black)
            .cacheInMemory().cacheOnDisk().considerExifParams().build();
    private final Context context;
    /**
     * Starts at -1, so a template with id -1 shows as selected before any tap.
     */
    private int selectedId = -1;
    private MakeupSelectListener listener;

    public MakeupTemplateAdapter(SmoothRecyclerView smoothRecyclerView) {
        super(smoothRecyclerView);
        context = smoothRecyclerView.getContext();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onItemClicked(MakeupTemplateBean data) {
        if (data == null) return;
        // Returns before any selection state changes, so a locked template never becomes selected.
        if (data.isPro() && !SubscriptionManager.INSTANCE.isSubscribing(context)) {
            if (listener != null) {
                listener.onProItemClicked();
            }
            return;
        }
        // Must run before selectedId changes, because selectItem uses the old id to refresh the
        // previously selected row.
        selectItem(data, true);
        selectedId = data.getId();
        if (null != listener) {
            // selectedPosition comes from selectItem, which looked up this template's index.
            listener.onTemplateSelected(data, selectedPosition);
        }
    }

    private MakeupTemplateBean findItemById(int id) {
        for (MakeupTemplateBean item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    private int indexOfId(int id) {
        for (int position = 0; position < items.size(); position++) {
            MakeupTemplateBean item = items.get(position);
            if (item.getId() == id) {
                return position;
            }
        }
        // Falls back to row 0 for an unknown id, which is why callers check with findItemById
        // first.
        return 0;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<MakeupTemplateBean> data) {
        if (data == null) return;
        items = data;
        int itemPos = 0;
        MakeupTemplateBean selected = null;
        // Finds the current selectedId in the new list so it can be scrolled to after the refresh;
        // if the id is missing, nothing scrolls.
        for (int position = 0; position < data.size(); position++) {
            MakeupTemplateBean item = data.get(position);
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
    public void onBindViewHolder(MakeupViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MakeupTemplateBean item = getItem(position);
        if (item == null) return;
        holder.itemView.setTag(item);
        // The highlight is chosen by id, so it follows the template when positions change.
        if (item.getId() == selectedId) {
            holder.selectRect.setVisibility(View.VISIBLE);
        } else {
            holder.selectRect.setVisibility(View.INVISIBLE);
        }
        // Id -1 swaps the thumbnail for the "original" layout and hides the pro badge.
        if (item.getId() == -1) {
            holder.originalLayout.setVisibility(View.VISIBLE);
            holder.iconLayout.setVisibility(View.INVISIBLE);
            holder.roundedHelper.hide();
        } else {
            holder.originalLayout.setVisibility(View.INVISIBLE);

            holder.iconLayout.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.getThumbUrl())) {
                holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Paths without an "http" prefix load from assets, others from the network. An
                // empty path clears the image so a recycled row shows no stale thumbnail.
                if (!item.getThumbUrl().startsWith("http")) {
                    ImageLoader.getInstance().loadAsset(holder.icon.getContext(), item.getThumbUrl(), holder.icon, displayOptions);
                } else {
                    ImageLoader.getInstance().loadUrl(holder.icon.getContext(), item.getThumbUrl(), holder.icon, displayOptions);
                }
            } else {
                holder.icon.setImageDrawable(null);
            }
            if (item.isPro()) {
                holder.roundedHelper.show();
            } else {
                holder.roundedHelper.hide();
            }
        }
    }

    @Override
    public MakeupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MakeupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_no_title, parent, false));
    }

    protected void selectItem(MakeupTemplateBean item, boolean scroll) {
        if (item == null) return;
        // The rows are refreshed only when scrolling is requested or the id differs; with scroll
        // true the strip always scrolls to the item.
        if (scroll || item.getId() != selectedId) {
            if (findItemById(selectedId) != null) {
                notifyItemChanged(indexOfId(selectedId));
            }
            int index = indexOfId(item.getId());
            notifyItemChanged(index);
            selectedPosition = index;
            scrollToItem(index);
        }
    }

    public void setOnMakeupListener(MakeupSelectListener filterSelectListener) {
        listener = filterSelectListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedId(int id) {
        // No notify happens here, so the highlight only changes when rows rebind, for example
        // after setItems or a scroll.
        selectedId = id;
    }

    public interface MakeupSelectListener {
        void onTemplateSelected(MakeupTemplateBean data, int pos);

        void onProItemClicked();
    }

    protected final class MakeupViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView icon;
        ViewGroup iconLayout;
        ImageView selectRect;
        ViewGroup originalLayout;
        BadgeView roundedHelper;

        public MakeupViewHolder(View itemView) {
            super(itemView);
            iconLayout = itemView.findViewById(R.id.ic_riv_layout);
            icon = itemView.findViewById(R.id.ic_riv);
            icon.setBorderColor(Color.parseColor("#CDCBCB"));
            selectRect = itemView.findViewById(R.id.select_rect_iv);
            originalLayout = itemView.findViewById(R.id.llyt_original);
            // The pro badge sits on the icon layout at an offset of 16dp and -13dp, and each bind
            // shows or hides it.
            roundedHelper = new BadgeView(icon.getContext(), iconLayout);
            BadgeUtils.applyOffset(icon.getContext(), roundedHelper, DensityUtils.dipToPx(icon.getContext(), 16.0F), DensityUtils.dipToPx(icon.getContext(), -13.0F));

            // The click handler reads the tag set in onBindViewHolder; a null tag is ignored by
            // onItemClicked.
            itemView.setOnClickListener((v) -> onItemClick(itemView, v));
        }

        private void onItemClick(View itemView, View v) {
            MakeupTemplateBean data = (MakeupTemplateBean) itemView.getTag();
            onItemClicked(data);
        }
    }
}
