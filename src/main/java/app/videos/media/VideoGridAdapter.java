/*
 * Backs a grid of video cells for a list-based adapter view, recycling rows through a holder
 * stored in each view's tag. Each cell is a square thumbnail whose side is computed once from the
 * screen width. It shows the video's duration and, when the video has been picked, its selection
 * number.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtils;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import media.MediaFileInfo;
import com.bumptech.glide.request.RequestOptions;
import resources.DrawableRes;
import resources.LayoutIds;
import resources.ViewIds;
import video2.VideoUtils;

public class VideoGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<MediaFileInfo> items;
    private final int itemSize;

    public VideoGridAdapter(Context context, ArrayList<MediaFileInfo> items) {
        // The side is the screen width minus 25 dp, divided by three after truncation to int. For
        // example, a 1080 px screen at density 3 gives (1080 - 75) / 3 = 335 px.
        this.itemSize = (int) (ScreenUtils.getScreenWidth() - DensityUtils.dipToPixels(25.0F)) / 3;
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
        VideoGridViewHolder holder;
        // A new view is inflated only when no recycled view is offered; otherwise the holder comes
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.videoGridItem, null);
            holder = new VideoGridViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoGridViewHolder) convertView.getTag();
        }

        holder.bind((MediaFileInfo) getItem(index));
        return convertView;
    }

    private class VideoGridViewHolder {
        RoundedImageView thumbnail;
        TextView titleText;
        TextView durationText;

        void bind(MediaFileInfo item) {
            // Every bind forces the thumbnail to the square size, since the layout's own size is
            // overridden.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            thumbnail.setLayoutParams(layoutParams);

            // frameOf(0L) asks Glide for the frame at time zero of the video.
            RequestOptions options = RequestOptions.frameOf(0L);
            Glide.with(thumbnail).applyDefaultRequestOptions(options).load(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.getPath()))
                    .placeholder(DrawableRes.placeholderGrid)
                    .error(DrawableRes.placeholderGrid)
                    .into(thumbnail);

            // titleText is bound to the duration view and receives the formatted duration.
            titleText.setText(VideoUtils.formatDuration(item.getDuration()));
            // A selection index of 0 or less hides the badge; a positive index is shown as its
            // number, for example 2 shows "2".
            if (item.getSelectIndex() > 0) {
                durationText.setText(String.valueOf(item.getSelectIndex()));
                durationText.setVisibility(View.VISIBLE);
            } else {
                durationText.setVisibility(View.GONE);
            }
        }

        void findViews(View convertView) {
            this.thumbnail = convertView.findViewById(ViewIds.videoThumb);
            this.titleText = convertView.findViewById(ViewIds.durationText);
            this.durationText = convertView.findViewById(ViewIds.countBadge);
        }
    }
}
