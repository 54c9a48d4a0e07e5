package app.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

import app.music.Album;
import app.music.Track;

/**
 * Reads the device's photos from the MediaStore on a worker thread and groups them by folder
 * (bucket), newest first. Each folder is an Album keyed by its bucket id, with the folder name as
 * cover text, the folder path as title, and one Track (url = file path) per photo.
 */
public class FolderLoader {
    private final Context context;
    private Consumer<ArrayList<Album>> listener;

    public FolderLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(Consumer<ArrayList<Album>> listener) {
        this.listener = listener;
    }

    public void load() {
        new Thread(() -> {
            ArrayList<Album> folders = query();
            if (listener != null) listener.accept(folders);
        }).start();
    }

    ArrayList<Album> query() {
        LinkedHashMap<String, Album> byBucket = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            if (cursor == null) return new ArrayList<>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) continue;
                String bucketId = cursor.getString(2);
                String bucketName = cursor.getString(3);
                if (bucketId == null) bucketId = String.valueOf(new File(path).getParent());
                Album album = byBucket.get(bucketId);
                if (album == null) {
                    album = new Album(bucketId, bucketName);
                    album.setTitle(new File(path).getParent());
                    album.setTracks(new ArrayList<>());
                    byBucket.put(bucketId, album);
                }
                album.getTracks().add(new Track(cursor.getString(1), bucketName, 0, path));
            }
        }
        return new ArrayList<>(byBucket.values());
    }
}
