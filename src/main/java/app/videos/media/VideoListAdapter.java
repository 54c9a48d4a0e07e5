/*
 * Backs a list of video albums for a list-based adapter view, reusing row views through a holder
 * in the tag. Each row shows a cover loaded from the MediaStore video URI with the album's folder
 * id appended, the album name and a video count text.
 */
package app.videos.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import media.Album;
import resources.DrawableRes;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class VideoListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Album> items;

    public VideoListAdapter(Context context, ArrayList<Album> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int index) {
        // Indexes past the end give null.
        if (items != null && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int index) {
        // The row index doubles as its id.
        return index;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        VideoListViewHolder holder;
        // A new row is inflated only when no recycled view is supplied.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.videoListItem, null);
            holder = new VideoListViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoListViewHolder) convertView.getTag();
        }

        holder.bind((Album) getItem(index));
        return convertView;
    }

    private class VideoListViewHolder {
        ImageView thumbnail;
        TextView titleText;
        TextView countText;

        void bind(Album album) {
            // centerCrop fills the cover view, and the list placeholder covers both loading and
            // failure.
            Glide.with(context)
                    .load(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, album.getFolderId()))
                    .placeholder(DrawableRes.placeholderList)
                    .error(DrawableRes.placeholderList)
                    .centerCrop()
                    .into(thumbnail);

            titleText.setText(album.getName());
            int count = 0;
            // A null or empty video list counts as 0.
            if (album.getVideos() != null && !album.getVideos().isEmpty()) {
                count = album.getVideos().size();
            }
            // Counts above 1 use the format string, for example 3 gives the format filled with 3;
            // counts of 0 or 1 both use the single-video string.
            String countText = count > 1 ? String.format(context.getString(StringIds.videoCountFormat), count) : context.getString(StringIds.videoCountSingle);
            this.countText.setText(countText);
        }

        void findViews(View convertView) {
            this.thumbnail = convertView.findViewById(ViewIds.albumCover);
            this.titleText = convertView.findViewById(ViewIds.titleText);
            this.countText = convertView.findViewById(ViewIds.countText);
        }
    }
}
