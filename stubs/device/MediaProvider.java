/*
 * Stand-in for the device's media store (authority media), which Robolectric lacks: one table of
 * audio files for content://media/<volume>/audio/media[/<id>]. The volume is not kept apart, since
 * under Robolectric the same file is addressed as internal (getContentUriForPath) and as external
 * (EXTERNAL_CONTENT_URI). An insert without _data places the file as the device does, at
 * <external storage>/<relative_path>/<_display_name>; openFile opens the row's file.
 */
package device;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends TableProvider {

    public MediaProvider() {
        super("audio", Media.DATA + " TEXT UNIQUE, " + Media.DISPLAY_NAME + " TEXT, " + Media.RELATIVE_PATH + " TEXT, "
                + Media.TITLE + " TEXT, " + Media.MIME_TYPE + " TEXT, " + Media.SIZE + " INTEGER, "
                + Media.IS_RINGTONE + " INTEGER, " + Media.IS_NOTIFICATION + " INTEGER, " + Media.IS_ALARM + " INTEGER, "
                + Media.DATE_ADDED + " INTEGER, " + Media.TITLE_KEY + " TEXT");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String relativePath = row.getAsString(Media.RELATIVE_PATH);
        if (relativePath != null && !relativePath.endsWith("/")) {
            row.put(Media.RELATIVE_PATH, relativePath + "/");
        }
        if (!row.containsKey(Media.DATA)) {
            File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
            dir.mkdirs();
            row.put(Media.DATA, new File(dir, row.getAsString(Media.DISPLAY_NAME)).getAbsolutePath());
        }
        String name = new File(row.getAsString(Media.DATA)).getName();
        if (!row.containsKey(Media.DISPLAY_NAME)) {
            row.put(Media.DISPLAY_NAME, name);
        }
        if (!row.containsKey(Media.TITLE)) {
            row.put(Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        return super.insert(uri, row);
    }

    @Override
    public String getType(Uri uri) {
        if (rowId(uri) < 0) {
            return Media.CONTENT_TYPE;
        }
        try (Cursor cursor = query(uri, new String[]{Media.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{Media.DATA}, null, null, null)) {
            if (rowId(uri) < 0 || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
