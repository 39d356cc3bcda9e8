/*
 * Stands in for the media content provider in tests. register installs it under the "media"
 * authority, and jpeg and file write fixture files. query answers any media URI by walking the
 * external storage root and listing the matching files, newest first. A file's type comes only
 * from its extension. The duration column comes from the static DURATIONS map, which register
 * clears so that one test's values don't reach the next.
 */
package com.pritano.cleaning.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.robolectric.Robolectric;

/** The host's MediaStore for the tests: images, videos and audio are the files under the public external folders. */
public class MediaStoreFake extends ContentProvider {
    /** Duration in ms by path; 65 s when not set. */
    static final Map<String, Long> DURATIONS = new HashMap<>();

    static void register() {
        DURATIONS.clear();
        // Must run before the code under test queries media, and in each test, since it also
        // resets the durations.
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
    }

    static File jpeg(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        int[] pixels = new int[160 * 160];
        // The pixels are random but seeded by the name's hash, so a given name always yields the
        // same picture.
        Random random = new Random(name.hashCode());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Sets the time that query sorts by.
        file.setLastModified(modified);
        return file;
    }

    static File file(File dir, String name, int bytes) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The content is all zero bytes; only the length is set by the caller.
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().get(1);
        List<File> files = new ArrayList<>();
        // The Music folder's parent is the external storage root, so every public folder below it
        // is searched.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile(), kind, files);
        files.sort(Comparator.comparingLong(File::lastModified).reversed());
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File f : files) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_data": row[i] = f.getAbsolutePath(); break;
                    case "_size": row[i] = f.length(); break;
                    case "duration": row[i] = DURATIONS.getOrDefault(f.getAbsolutePath(), 65_000L); break;
                    case "mime_type": row[i] = mime(f.getName()); break;
                    // Any other requested column reads 160, the side of the pictures jpeg writes.
                    default: row[i] = 160;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, String kind, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            // listFiles gives null for a missing or unreadable folder; nothing is added then.
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, kind, out);
            } else if (mime(f.getName()).startsWith(kind.equals("images") ? "image/" : kind + "/")) {
                out.add(f);
            }
        }
    }

    private static String mime(String name) {
        // Only these four lower-case extensions are recognised.
        return name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : "";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
