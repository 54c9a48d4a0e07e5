/*
 * Feeds a RecyclerView with notification rows followed by one footer row that shows paging status.
 * setNotifications replaces the list and setLoadState changes the footer text and spinner, and
 * both rebind every row. Each bound row gets a listener that marks the notification read in
 * NotificationStore, rebinds that row so it switches to read colors, and opens its link through
 * LinkHandler. Images are loaded through ImageLoader with one options object built in the
 * constructor.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.Logger;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.ai.R;
import com.jalsario.openapi.response.NotificationsResponse;

import options.DisplayImageOptions;

import app.image.ImageUtils;
import image.loader.ImageLoader;
import notification.NotificationStore;
import app.router.LinkCallback;
import app.router.LinkHandler;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer states checked in onBindViewHolder; setLoadState accepts any int, and a value other
     * than these three matches no case, so the footer keeps whatever it last showed.
     */
    private static final int LOADSTATE_NORMAL = 0;
    private static final int LOADSTATE_LOADING = 1;
    private static final int LOADSTATE_NOMORE = 2;

    private final Context context;
    /**
     * Built once and reused for every row's image load.
     */
    private final DisplayImageOptions displayOptions;
    private final int viewKind;
    /**
     * Held by reference, not copied; a null list shows nothing, not even the footer.
     */
    private List<NotificationsResponse.NotificationItem> notifications;
    private int loadState = LOADSTATE_NORMAL;

    public NotificationAdapter(final Context context, final int viewKind) {
        this.displayOptions = new DisplayImageOptions.ImageOptionsBuilder()
                .cacheInMemory()
                .resetViewBeforeLoading()
                .considerExifParams()
                .build();
        this.context = context;
        this.viewKind = viewKind;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public int getLoadState() {
        return loadState;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNotifications(List<NotificationsResponse.NotificationItem> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    // One extra position for the load-more footer.
    @Override
    public int getItemCount() {
        // An empty list still yields 1, so only the footer is shown.
        return notifications == null ? 0 : notifications.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer (type 1), e.g. with 3 items the count is 4 and position
        // 3 is the footer.
        if (position + 1 == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder holderItem = ((ItemViewHolder) holder);

            // Safe to index because the footer, the only position past the list, is handled by the
            // other branch.
            NotificationsResponse.NotificationItem item = notifications.get(position);

            // Read state comes from NotificationStore, not the item, so it persists across list
            // reloads keyed by id.
            if (NotificationStore.isRead(item.getId())) {
                holderItem.title.setTextColor(context.getColor(R.color.notification_title_readed));
                holderItem.description.setTextColor(context.getColor(R.color.notification_text_readed));
            } else {
                holderItem.title.setTextColor(context.getColor(R.color.notification_title));
                holderItem.description.setTextColor(context.getColor(R.color.notification_text));
            }


            ImageLoader.getInstance().loadUrl(context, item.getImage(), holderItem.image, displayOptions);

            // The position is captured at bind time and used later by the listener to refresh this
            // row.
            holderItem.root.setOnClickListener(new ItemClickListener(position, item));

            // createTime is treated as seconds; the long literal keeps the millisecond product in
            // long arithmetic.
            holderItem.date.setText(ImageUtils.formatDate(item.getCreateTime() * 1000L, "yyyy/MM/dd"));

            holderItem.title.setText(item.getTitle());
            holderItem.description.setText(item.getDesc());

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            switch (loadState) {
                case LOADSTATE_NORMAL:
                    footerHolder.progressBar.setVisibility(View.GONE);
                    footerHolder.footerText.setText(context.getString(R.string.com_refresh_pull_up));
                    break;
                case LOADSTATE_LOADING:
                    footerHolder.progressBar.setVisibility(View.VISIBLE);
                    footerHolder.footerText.setText(context.getString(R.string.com_refresh_loading));
                    break;
                case LOADSTATE_NOMORE:
                    footerHolder.progressBar.setVisibility(View.GONE);
                    footerHolder.footerText.setText("");
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        // Type 0 is an item row; every other type creates a footer, matching getItemViewType's two
        // values.
        if (type == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification, viewGroup, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recycler_load_more, viewGroup, false);
            return new FooterViewHolder(view);
        }

    }


    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title, date, description;
        RelativeLayout root;

        public ItemViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.riv_image);
            title = view.findViewById(R.id.notification_title);
            date = view.findViewById(R.id.notification_date);

            description = view.findViewById(R.id.notification_text);
            root = view.findViewById(R.id.notification_root);
        }
    }


    static final class FooterViewHolder extends RecyclerView.ViewHolder {

        private final TextView footerText;
        private final ProgressBar progressBar;

        public FooterViewHolder(View view) {
            super(view);
            footerText = view.findViewById(R.id.foot_view_item_tv);
            progressBar = view.findViewById(R.id.load_progress);
        }
    }

    /**
     * Non-static so it can call notifyItemChanged on the enclosing adapter and use its context.
     */
    final class ItemClickListener implements View.OnClickListener {
        NotificationsResponse.NotificationItem item;
        int position;

        public ItemClickListener(int position, NotificationsResponse.NotificationItem item) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the first tap on an unread item updates the store and rebinds the row; later
            // taps just open the link.
            if (!NotificationStore.isRead(item.getId())) {
                NotificationStore.markRead(item.getId());
                NotificationStore.markRead(item.getId());
                // Rebinding makes onBindViewHolder pick the read colors from NotificationStore.
                NotificationAdapter.this.notifyItemChanged(position);
            }
            String link = item.getLink();

            // Both callbacks only log the failing link; the user gets no visible feedback when it
            // cannot be opened.
            new LinkHandler(link, new LinkCallback() {
                @Override
                public void onUnhandled(String s) {
                    Logger.logError("NotificationRefreshAdapter", "onInvalid url=" + s);
                }

                @Override
                public void onNoRoute(String s) {
                    Logger.logError("NotificationRefreshAdapter", "onFailed url=" + s);
                }
            }, 3).open(context);
        }
    }

}
