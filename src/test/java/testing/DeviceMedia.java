/*
 * Gives Robolectric tests a content provider under the authority "media" that lists image files
 * written to a temp folder. images(count) writes count small PNGs, records their paths in the
 * static list and registers the provider. query then builds one row per recorded path. images must
 * run before any query, and each call replaces the list from the previous call.
 */
package testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The device's media store, holding the test's images (newest first, as the store sorts them). */
public class DeviceMedia extends ContentProvider {
    /**
     * The list is static so the provider instance Robolectric builds from the class can read what
     * images() wrote.
     */
    private static final List<String> stored = new ArrayList<>();

    /** Puts small PNG files on the device and in its media store. */
    public static List<String> images(int count) throws Exception {
        // A fresh temp folder on each call keeps the names photo0.png, photo1.png and so on from
        // clashing with files from earlier calls.
        File dir = Files.createTempDirectory("DCIM").toFile();
        stored.clear();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file is a real 4 by 3 ARGB PNG, so code that decodes it gets a valid
                // bitmap.
                Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            stored.add(file.getPath());
        }
        // The provider is registered only after the files exist, so its first query sees the full
        // list.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        return new ArrayList<>(stored);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Callers must pass a projection, because its length sizes every row and the cursor has
        // exactly those columns in their order.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < stored.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                // _data gets the full path and _display_name the file name. Any other column gets
                // 1000 - i, so the first file gets 1000 and the second 999. Values therefore fall
                // in list order, newest first, and selection, args and sortOrder are ignored.
                row[c] = column.equals("_data") ? stored.get(i) : column.equals("_display_name") ? new File(stored.get(i)).getName() : 1000 - i;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only query serves data: getType, insert, delete and update do nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
