/*
 * Shows a list of Album objects as a list of TextView rows, one per album. getView reuses a
 * TextView row when it is given one and pads it by 16dp. It then writes the album's getCoverUrl
 * text followed by its track count in parentheses. Positions double as item ids.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.music.Album;

/**
 * The gallery's folder list: one row per folder, its name and photo count.
 */
public class FolderListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Album> folders;

    public FolderListAdapter(Context context, List<Album> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Album getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an album's id changes when the list before it changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 16dp to pixels with the screen density and rounds the result; at density 2.75
        // this gives 44 px on each side.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        Album album = folders.get(position);
        row.setText(album.getCoverUrl() + " (" + album.getTracks().size() + ")");
        return row;
    }
}
