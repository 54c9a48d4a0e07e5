/*
 * Supplies a fixed number of equal-width video thumbnails for a `RecyclerView` strip, loading each
 * frame with Glide. An adapter built with one clip samples times across that clip's trimmed range.
 * An adapter built with a list spreads the samples over the combined trimmed duration of all the
 * clips and maps each position to a clip and a local time. Frame times are rounded down to 250 ms
 * and passed to Glide in microseconds, and the last position also shows an end marker.
 */
package app.videos.thumbnail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.project.SessionState;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import resources.DrawableRes;
import resources.LayoutIds;
import resources.ViewIds;

public class ThumbnailStripAdapter extends RecyclerView.Adapter {
    /**
     * Static so that the static holder class can read it; each new adapter overwrites the width
     * for all holders inflated afterwards.
     */
    private static int itemWidth;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The item count is fixed at construction and does not depend on the clip list's size.
     */
    private final int count;
    private List<SessionState> items;
    private SessionState clip;

    /**
     * Multi-clip form; `clip` stays null, so binding takes the list path.
     */
    public ThumbnailStripAdapter(Context context, int width, int size, List<SessionState> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemWidth = width;
        count = size;
        items = list;
    }

    /**
     * Single-clip form; binding always takes the clip path and never reads `items`.
     */
    public ThumbnailStripAdapter(Context context, int width, int size, SessionState clip) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemWidth = width;
        count = size;
        this.clip = clip;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;
        ImageView thumbnail = vh.thumbnail;
        ImageView end = vh.endMarker;

        // Only the final thumbnail shows the end marker.
        if (position == count - 1) {
            end.setVisibility(View.VISIBLE);
        } else {
            end.setVisibility(View.GONE);
        }

        if (clip != null) {
            // Samples step by `duration / count` from the trim start. With trim 1000 to 11000 ms
            // and a count of 5, the step is 2000, so position 3 seeks to 7000 ms, which becomes
            // frame 7,000,000 µs.
            long duration = clip.getTrimEnd() - clip.getTrimStart();
            long seekTime = clip.getTrimStart() + position * (duration / count);
            // The request first shows a default-frame thumbnail of the same file, and uses the
            // placeholder on error.
            Glide.with(thumbnail)
                    .asBitmap()
                    .load(clip.getPath())
                    .frame(((seekTime / 250) * 1000 * 250))
                    .thumbnail(Glide.with(thumbnail)
                            .asBitmap()
                            .load(clip.getPath()))
                    .error(DrawableRes.thumbnailPlaceholder)
                    .placeholder(DrawableRes.thumbnailPlaceholder)
                    .into(thumbnail);
            return;
        }

        if (items == null || items.isEmpty()) return;


        // Sum of the trimmed lengths of all clips, in milliseconds.
        int totalDurationMs = 0;
        for (SessionState vc : items) {
            totalDurationMs += vc.getTrimEnd() - vc.getTrimStart();
        }

        // Spreads the thumbnails evenly over the combined duration of all clips.
        int stepMs = totalDurationMs / (count - 1);

        // Maps each clip to the source times that fall within its span. With lengths 4000 and 2000
        // ms and a count of 4, the step is 2000: targets 0 and 2000 go to the first clip; 4000 and
        // 6000 go to the second at local times 0 and 2000.
        Map<SessionState, List<Long>> map = new LinkedHashMap<>();

        int currentLen = 0;
        int times = 0;

        for (SessionState item : items) {
            List<Long> subList = new ArrayList<>();

            // `times` is not reset per clip, so each clip continues from the first target the
            // previous clip rejected.
            for (; times < count; times++) {
                long targetTime = (long) stepMs * times;
                // A target belongs to a clip when it lies before the clip's end; only the last
                // clip also accepts a target exactly at its end, which keeps the final sample.
                if (targetTime - currentLen < item.getTrimEnd() - item.getTrimStart()
                        || (item == items.get(items.size() - 1)
                        && targetTime - currentLen == item.getTrimEnd() - item.getTrimStart())) {
                    subList.add(item.getTrimStart() + targetTime - currentLen);
                } else {
                    break;
                }
            }

            if (!subList.isEmpty()) {
                map.put(item, subList);
            }

            // `currentLen` is the start of the next clip on the combined timeline.
            currentLen += item.getTrimEnd() - item.getTrimStart();
        }

        // Walks the map in insertion order, counting positions across clips, to find the clip and
        // local time for this position.
        int idx = 0;
        SessionState sc = items.get(0);
        long seekTime = 0;
        boolean found = false;

        for (Map.Entry<SessionState, List<Long>> subEntry : map.entrySet()) {
            sc = subEntry.getKey();

            for (int i = 0, subValuesSize = subEntry.getValue().size();i < subValuesSize;i++, idx++){
                if (position == idx) {
                    seekTime = subEntry.getValue().get(i);
                    found = true;
                    break;
                }
            }

            if (found) {
                break;
            }
        }

        // 7130 ms rounds down to 7000 ms and is passed as 7,000,000 µs.
        Glide.with(thumbnail)
                        .asBitmap()
                        .load(sc.getPath())
                        .frame((((seekTime / 250) * 250) * 1000))
                        .thumbnail(Glide.with(thumbnail)
                                .asBitmap().load(sc.getPath()))
                        .error(DrawableRes.thumbnailPlaceholder)
                        .placeholder(DrawableRes.thumbnailPlaceholder)
                        .into(thumbnail);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(inflater.inflate(LayoutIds.thumbnailItem, parent, false));
    }

    /**
     * Holds the thumbnail image and end marker, both sized to the shared `itemWidth`.
     */
    private static final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView endMarker;

        ThumbnailViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(ViewIds.thumbnailImage);
            endMarker = itemView.findViewById(ViewIds.endMarker);

            ((FrameLayout.LayoutParams) thumbnail.getLayoutParams()).width = itemWidth;
            // The params are set back after the width changes so that the new width takes effect.
            thumbnail.setLayoutParams(thumbnail.getLayoutParams());
            ((FrameLayout.LayoutParams) endMarker.getLayoutParams()).width = itemWidth;
            endMarker.setLayoutParams(endMarker.getLayoutParams());
        }
    }
}
