package testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

/**
 * The device's media store for tests: a provider under "media" that keeps inserted rows in SQLite
 * (a table per media kind: video, images, ...) and answers the app's queries; {@link #scan} does
 * what the media scanner does for a video: reads its metadata (with the host's ffprobe), inserts
 * its row and tells MediaMetadataRetriever the same values; {@link #picture} inserts a photo's row
 * with its size. A row's content URI opens its file; it keeps no thumbnails.
 */
public class HostMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Places a video file in the store, as a camera's scan would, in the bucket of its folder. */
    public static Uri scan(Context context, File video) throws Exception {
        String[] v = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height,nb_frames:format=duration", "-of", "csv=p=0:s=,", video.getPath()).split("\\s+");
        String[] size = v[0].split(",");
        long duration = Math.round(Double.parseDouble(v[1]) * 1000);
        boolean audio = !run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index",
                "-of", "csv=p=0", video.getPath()).isEmpty();
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, size[2]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, audio ? "yes" : null);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, video.getName());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, video.lastModified() / 1000);
        row.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, video.getParentFile().getName());
        row.put(MediaStore.Video.VideoColumns.BUCKET_ID, String.valueOf(video.getParent().toLowerCase().hashCode()));
        row.put(MediaStore.Video.VideoColumns.DURATION, duration);
        row.put(MediaStore.Video.VideoColumns.WIDTH, Integer.parseInt(size[0]));
        row.put(MediaStore.Video.VideoColumns.HEIGHT, Integer.parseInt(size[1]));
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Places a photo in the store, as a camera's scan would, in the bucket of its folder. */
    public static Uri picture(Context context, File photo) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, photo.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, photo.getName());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, photo.lastModified() / 1000);
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, photo.getParentFile().getName());
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, String.valueOf(photo.getParent().toLowerCase().hashCode()));
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.MediaColumns.WIDTH, size.outWidth);
        row.put(MediaStore.MediaColumns.HEIGHT, size.outHeight);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    public static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) out.append(line).append('\n');
        }
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + ": " + out);
        return out.toString().trim();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** content://media/external/video/media -> table "video" */
    private String table(Uri uri) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "file";
        db.execSQL("CREATE TABLE IF NOT EXISTS " + kind + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, date_modified INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                + " duration INTEGER, width INTEGER, height INTEGER, mime_type TEXT, orientation INTEGER)");
        return kind;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // it makes no thumbnails: a reader (Glide) that asks for one then opens the photo itself
        if (uri.getPathSegments().contains("thumbnails")) return new MatrixCursor(projection);
        Cursor c = db.query(table(uri), projection, selection, args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** A row's file (its _data), as the store opens it for a reader of its content URI. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.query(table(uri), new String[] {MediaStore.MediaColumns.DATA}, "_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
