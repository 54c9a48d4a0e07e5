/*
 * Shows a list of Track objects as a grid of center-cropped ImageView cells. getView reuses an
 * ImageView when it is given one and sets the cell's height to one column's share of the parent's
 * width. Glide then loads the file at the track's getUrl path into the cell.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import app.music.Track;

/**
 * The gallery's photo grid: a square thumbnail of each photo of the chosen folder.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Track> images;

    public ImageGridAdapter(Context context, List<Track> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Track getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // A parent that is not a GridView counts as one column, and max(1, …) keeps a zero or
        // negative column count out of the division below.
        int columns = parent instanceof GridView ? Math.max(1, ((GridView) parent).getNumColumns()) : 1;
        // Before the parent is laid out its width is 0, so the height falls back to WRAP_CONTENT;
        // a width of 1080 px over 3 columns gives cells 360 px high.
        int size = parent.getWidth() > 0 ? parent.getWidth() / columns : AbsListView.LayoutParams.WRAP_CONTENT;
        // A recycled cell keeps its own params and only its height is replaced; a new cell gets
        // full width.
        ViewGroup.LayoutParams params = cell.getLayoutParams() != null ? cell.getLayoutParams()
                : new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size);
        params.height = size;
        cell.setLayoutParams(params);
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The track's getUrl value is read as a local file path, not a network address.
        Glide.with(context).load(new File(images.get(position).getUrl())).centerCrop().into(cell);
        return cell;
    }
}
