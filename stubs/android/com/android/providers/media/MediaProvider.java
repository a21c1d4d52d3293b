/*
 * Stand-in for the device's media store (the "media" content provider), which Robolectric lacks.
 * Tests register it with Robolectric.setupContentProvider. Each inserted image gets a file of its
 * own under the app's files and a content URI ending in its number.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {

    private final List<File> images = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(getContext().getFilesDir(), "media/" + (images.size() + 1) + ".jpg");
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        images.add(file);
        return ContentUris.withAppendedId(uri, images.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This stub ignores the projection, selection, arguments and sort order and always returns
        // the _id and _data columns, unlike the platform's media provider, which applies them.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
        File file = fileOf(uri);
        if (file != null) {
            cursor.addRow(new Object[]{ContentUris.parseId(uri), file.getPath()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The values are ignored and only existence is reported, whereas the platform provider
        // writes the given columns.
        return fileOf(uri) != null ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = fileOf(uri);
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    private File fileOf(Uri uri) {
        int index = (int) ContentUris.parseId(uri) - 1;
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }
}
