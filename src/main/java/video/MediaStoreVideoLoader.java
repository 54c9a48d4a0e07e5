/*
 * Queries every external video through a CursorLoader, newest DATE_MODIFIED first, then copies the
 * rows into a MatrixCursor and parses that copy on a single background thread. Rows whose path
 * ends in .mp4, ignoring case, become MediaFileInfo entries grouped into Album objects by bucket,
 * and the inherited callback receives the list on that background thread.
 */
package video;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.base.BaseActivity;
import media.Album;
import media.MediaFileInfo;

/**
 * Loads the video albums through a MediaStore cursor loader; only .mp4 files are kept.
 */
public class MediaStoreVideoLoader extends VideoLoader {

    public MediaStoreVideoLoader(BaseActivity activity) {
        super(activity);
        mode = 2;
    }

    /**
     * The id is the hash code of the callbacks class, fixed for the process, so a restart
     * addresses the same loader.
     */
    public void startLoading() {
        int loaderId = CursorCallbacks.class.hashCode();
        // The first call creates the callbacks and passes them to initLoader. Later calls reuse them with restartLoader
        // under the same id.
        if (loaderCallbacks == null) {
            loaderCallbacks = new CursorCallbacks();
            loaderManager.initLoader(loaderId, null, loaderCallbacks);
        } else {
            loaderManager.restartLoader(loaderId, null, loaderCallbacks);
        }
    }

    private class CursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * One thread per callbacks object, so parse jobs for successive load results run one at a
         * time in the order queued.
         */
        private final ExecutorService parseExecutor = Executors.newSingleThreadExecutor();
        /**
         * parseVideos finds columns by these names through their indexes, and onCreateLoader sorts
         * on projection[2], so reordering this array needs matching changes in both.
         */
        private final String[] projection = {BaseColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.DURATION,MediaStore.MediaColumns.DATA,MediaStore.Video.VideoColumns.WIDTH,
                MediaStore.Video.VideoColumns.HEIGHT};

        /**
         * No selection is passed, so every video row comes back; the mp4 filter runs later in
         * parseVideos.
         */
        @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, projection[2] + " DESC");
        }

        @Override public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
            if (data == null) return;
            // Parsing runs on a background thread over a copy of the rows, so onVideosLoaded is not
            // called on the main thread and the loader may close its cursor meanwhile.
            final Cursor copy = copyCursor(data);
            parseExecutor.execute(() -> { parseVideos(copy); });
        }

        /**
         * Copies every row with each cell's own type, integers as Long and floats as Double, and
         * leaves the source cursor past its last row; an empty cursor gives an empty copy.
         */
        private Cursor copyCursor(Cursor data) {
            MatrixCursor copy = new MatrixCursor(data.getColumnNames(), data.getCount());
            if (data.moveToFirst()) {
                do {
                    Object[] row = new Object[data.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        switch (data.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                            case Cursor.FIELD_TYPE_INTEGER: row[i] = data.getLong(i); break;
                            case Cursor.FIELD_TYPE_FLOAT: row[i] = data.getDouble(i); break;
                            case Cursor.FIELD_TYPE_BLOB: row[i] = data.getBlob(i); break;
                            default: row[i] = data.getString(i);
                        }
                    }
                    copy.addRow(row);
                } while (data.moveToNext());
            }
            return copy;
        }

        /**
         * Nothing to release, since parsing only touches the copy made in onLoadFinished.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        private void parseVideos(final  Cursor data) {
            try {
                // On an empty copy moveToFirst fails, yet the column lookups still run and the
                // getCount check skips the loop, so the callback gets an empty list.
                data.moveToFirst();
                int idCol = data.getColumnIndexOrThrow(projection[0]);
                int nameCol = data.getColumnIndexOrThrow(projection[1]);
                int dateCol = data.getColumnIndexOrThrow(projection[2]);
                int bucketNameCol = data.getColumnIndexOrThrow(projection[3]);
                int bucketIdCol = data.getColumnIndexOrThrow(projection[4]);
                int durationCol = data.getColumnIndexOrThrow(projection[5]);
                int dataCol = data.getColumnIndexOrThrow(projection[6]);
                int widthCol = data.getColumnIndexOrThrow(projection[7]);
                int heightCol = data.getColumnIndexOrThrow(projection[8]);

                ArrayList<Album> albums = new ArrayList<>();
                if (data.getCount() > 0) {
                    do {
                        String id = data.getString(idCol);
                        String name = data.getString(nameCol);
                        long dateMills = data.getLong(dateCol);
                        String bucketName = data.getString(bucketNameCol);
                        String bucketId = data.getString(bucketIdCol);
                        long duration = data.getLong(durationCol);
                        String path = data.getString(dataCol);
                        // Inside the do-while, continue jumps to the moveToNext condition, so
                        // skipped rows still advance the cursor.
                        if (path == null || !path.toLowerCase().endsWith(".mp4")) {
                            continue;
                        }
                        int width = data.getInt(widthCol);
                        int height = data.getInt(heightCol);
                        MediaFileInfo item = new MediaFileInfo(id, name, dateMills, duration,path,width,height);

                        // contains and indexOf compare through Album.equals with a linear scan for
                        // each row. Since rows arrive newest first, each album's cover is its
                        // newest mp4, and albums keep the order of their newest videos.
                        Album album = new Album(bucketId, bucketName);
                        if (!albums.contains(album)) {
                            ArrayList<MediaFileInfo> items = new ArrayList<>();
                            items.add(item);
                            album.setVideos(items);
                            album.setCover(item.getPath());
                            albums.add(album);
                        } else {
                            albums.get(albums.indexOf(album)).getVideos().add(item);
                        }
                    } while (data.moveToNext());
                }
                if (callback != null) callback.onVideosLoaded(albums);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
