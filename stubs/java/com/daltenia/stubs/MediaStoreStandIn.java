/*
 * Stand-in for the device's media store (authority "media"), for runs under Robolectric, whose
 * built-in "media" provider cannot hold albums. It answers queries on
 * content://media/external/images/media and content://media/external/video/media (and single
 * items, .../media/ID) from the image and video files found under a folder (root, by default the
 * external storage directory; hidden folders and folders holding .nomedia are skipped). Rows are
 * built from the files at each query: _data is the file path, bucket_display_name its folder's
 * name, datetaken its last-modified time. Without a projection the columns are COLUMNS, _data
 * being column 1. Selections of the form "col = ?" (joined by AND) and orders "col [ASC|DESC]"
 * are understood. A run registers it with Robolectric.setupContentProvider(MediaStoreStandIn.class,
 * "media").
 */
package com.daltenia.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows are rebuilt from a fresh folder scan on each query, so they always match the files on disk.
 * Each _id comes from a hash of the file's absolute path rather than being assigned by a database
 * as in Android's media provider, so the same file gets the same id in every query.
 */
public class MediaStoreStandIn extends ContentProvider {
    /** The folder whose files make the store; null means the external storage directory. */
    public static File root;

    public static final String[] COLUMNS = {"_id", "_data", "_display_name", "bucket_id",
            "bucket_display_name", "datetaken", "date_modified", "mime_type", "_size"};
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "avi", "mkv", "wmv", "webm");

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File rootDir() {
        return root != null ? root : Environment.getExternalStorageDirectory();
    }

    /** "images" or "video" from content://media/external/{images|video}/media[/id], else null. */
    private static String kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && segments.get(2).equals("media") && (segments.get(1).equals("images") || segments.get(1).equals("video")))
            return segments.get(1);
        return null;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static void collect(File dir, List<String> exts, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists())
            return;
        for (File f : files) {
            if (f.getName().startsWith("."))
                continue;
            if (f.isDirectory())
                collect(f, exts, out);
            else if (exts.contains(extension(f.getName())))
                out.add(f);
        }
    }

    private static long id(String path) {
        return path.hashCode() & 0x7fffffffL;
    }

    private static Map<String, Object> row(File f, String kind) {
        Map<String, Object> row = new HashMap<>();
        String path = f.getAbsolutePath();
        String ext = extension(f.getName());
        row.put("_id", id(path));
        row.put("_data", path);
        row.put("_display_name", f.getName());
        row.put("bucket_id", (long) f.getParentFile().getAbsolutePath().hashCode());
        row.put("bucket_display_name", f.getParentFile().getName());
        row.put("datetaken", f.lastModified());
        row.put("date_modified", f.lastModified() / 1000);
        row.put("mime_type", (kind.equals("images") ? "image/" : "video/") + (ext.equals("jpg") ? "jpeg" : ext));
        row.put("_size", f.length());
        return row;
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty())
            return true;
        String[] terms = selection.split("(?i)\\s+AND\\s+");
        int arg = 0;
        for (String term : terms) {
            String[] parts = term.split("=");
            if (parts.length != 2 || !parts[1].trim().equals("?"))
                throw new IllegalArgumentException("selection not understood: " + selection);
            String column = parts[0].trim();
            if (!Arrays.asList(COLUMNS).contains(column))
                throw new IllegalArgumentException("no such column: " + column);
            Object value = row.get(column);
            if (value == null || !String.valueOf(value).equals(args[arg++]))
                return false;
        }
        return true;
    }

    private static void sort(List<Map<String, Object>> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty())
            return;
        final String[] keys = sortOrder.split(",");
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                for (String key : keys) {
                    String[] parts = key.trim().split("\\s+");
                    int sign = parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? -1 : 1;
                    Comparable<Object> x = (Comparable<Object>) a.get(parts[0]);
                    Object y = b.get(parts[0]);
                    if (x == null || y == null)
                        throw new IllegalArgumentException("no such column: " + parts[0]);
                    int c = x.compareTo(y);
                    if (c != 0)
                        return sign * c;
                }
                return 0;
            }
        });
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        String kind = kind(uri);
        if (kind == null)
            return cursor;
        List<File> files = new ArrayList<>();
        collect(rootDir(), kind.equals("images") ? IMAGE_EXT : VIDEO_EXT, files);
        List<String> segments = uri.getPathSegments();
        Long itemId = segments.size() > 3 ? Long.valueOf(segments.get(3)) : null;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (File f : files) {
            Map<String, Object> row = row(f, kind);
            if (itemId != null && !itemId.equals(row.get("_id")))
                continue;
            if (matches(row, selection, selectionArgs))
                rows.add(row);
        }
        sort(rows, sortOrder);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (!row.containsKey(columns[i]))
                    throw new IllegalArgumentException("no such column: " + columns[i]);
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String kind = kind(uri);
        if (kind == null)
            return null;
        String type = kind.equals("images") ? "image" : "video";
        return (uri.getPathSegments().size() > 3 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + type;
    }

    /** The rows are the files themselves: an insert of an existing file's _data names its row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values == null ? null : values.getAsString("_data");
        if (kind(uri) == null || path == null || !new File(path).exists())
            return null;
        // Values other than _data are ignored and no row is stored; Android's media provider adds
        // a new row holding the given values.
        return ContentUris.withAppendedId(uri, id(new File(path).getAbsolutePath()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows, whereas Android's media provider removes the
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, whereas Android's media provider updates the
        // matching rows.
        return 0;
    }
}
