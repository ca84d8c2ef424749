// Stand-in for the phone's media store (Robolectric is the host): content://media/external/
// {audio,video,images}/media[/id] over the files in external storage, with the columns _id,
// _data, _display_name and _size, and the selection "_display_name=?".
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "3gp", "webm", "mov");
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        List<String> kind = segments.get(1).equals("audio") ? AUDIO : segments.get(1).equals("video") ? VIDEO : IMAGES;
        if (selection != null && !selection.equals(MediaStore.MediaColumns.DISPLAY_NAME + "=?")) {
            throw new UnsupportedOperationException("Selection not served here: " + selection);
        }
        List<File> files = new ArrayList<>();
        collect(Phone.SDCARD, kind, files);
        Collections.sort(files);

        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Ids are 1-based positions in the path-sorted file list, so they shift as files come
            // and go, unlike the media store's stable row ids.
            long id = i + 1;
            if ((segments.size() > 3 && Long.parseLong(segments.get(3)) != id)
                    || (selection != null && !file.getName().equals(selectionArgs[0]))) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.MediaColumns._ID: row[c] = id; break;
                    case MediaStore.MediaColumns.DATA: row[c] = file.getAbsolutePath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = file.getName(); break;
                    case MediaStore.MediaColumns.SIZE: row[c] = file.length(); break;
                    // The media store serves more columns, such as mime_type or date_added; here
                    // any other column fails the query.
                    default: throw new UnsupportedOperationException("Column not served here: " + columns[c]);
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<String> extensions, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                collect(child, extensions, files);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                files.add(child);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the media store gives a MIME type for its media Uris.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
