/*
 * Binds video files to rows showing a thumbnail and a formatted duration, and reports taps on each
 * row's action button. The list is set from outside. Each holder remembers the position and media
 * id from its last bind, and these are passed to the listener on a tap.
 */
package app.videos.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import media.MediaFileInfo;
import resources.DrawableRes;
import resources.LayoutIds;
import resources.ViewIds;
import video2.VideoUtils;

public class MediaRecyclerAdapter extends RecyclerView.Adapter<MediaRecyclerAdapter.MediaViewHolder> {
    private final Context context;
    private List<MediaFileInfo> items;
    private MediaActionListener actionListener;

    public MediaRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        // getItemCount returns 0 when items is null, so bind only runs with a list present.
        holder.bind(position, items.get(position));
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(context).inflate(LayoutIds.mediaItem, parent, false);

        return new MediaViewHolder(listItem);
    }

    public void setItems(List<MediaFileInfo> items) {
        // Replacing the list does not notify the view; the caller must trigger a refresh.
        this.items = items;
    }

    public void setActionListener(MediaActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    final class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        ImageView actionButton;
        TextView titleText;
        int position;
        String mediaId;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.mediaThumb);
            actionButton = itemView.findViewById(ViewIds.actionButton);
            titleText = itemView.findViewById(ViewIds.mediaDuration);
            actionButton.setOnClickListener(this);
        }

        /**
         * Stores the position and id so a later tap can report them without looking up the
         * adapter.
         */
        public void bind(int position, MediaFileInfo item) {
            this.position = position;
            this.mediaId = item.getId();

            // The thumbnail URI is the MediaStore external video URI with the item's path
            // appended, and the grid placeholder covers both loading and failure.
            Glide.with(context)
                    .load(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.getPath()))
                    .error(DrawableRes.placeholderGrid)
                    .placeholder(DrawableRes.placeholderGrid)
                    .into(thumbnail);

            titleText.setText(VideoUtils.formatDuration(item.getDuration()));
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onClick(View view) {
            if (actionListener != null) {
                // Reports the values from the last bind.
                actionListener.onAction(position, mediaId);
            }
        }
    }

    public interface MediaActionListener {
        void onAction(int position, String mediaId);
    }
}
