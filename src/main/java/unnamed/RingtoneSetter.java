/*
 * Makes an audio file the system default ringtone, notification or alarm sound. It registers the
 * file in MediaStore, or updates the existing row, with the flag for the chosen type, then hands
 * the row's URI to RingtoneManager. On Android Q and later, the file's bytes are also copied into
 * the row through the resolver before the default is set. The other helpers read the current
 * default, check whether a URI maps to an existing file, and find a file by display name under the
 * ringtone storage directory.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.daldeza.mp3ringtones.model.RingtoneStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RingtoneSetter {

    public static boolean setRingtoneFromFile(Context context, int type, File file) {
        ContentValues values = new ContentValues();
        // Only these three types add a flag. Any other value, such as TYPE_ALL, leaves values
        // empty, and the method returns false.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                break;
        }
        if (values.size() > 0) {
            String path = file.getAbsolutePath();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.TITLE, RingtoneSetter.removeExtension(file.getName()));
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, file.length());

            ContentResolver resolver = context.getContentResolver();
            // 0 means no row has this path or the query failed, which leads to an insert below.
            long mediaId = queryMediaId(resolver, path);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            if (contentUri == null) {
                return false;
            }
            Uri newUri;
            if (mediaId <= 0) {
                newUri = resolver.insert(contentUri, values);
            } else {
                // An existing row is matched by path so it gains the type flag, and its URI is
                // built from the id, so id 42 gives the content URI plus "/42". The update's row
                // count is not checked.
                String whereClause = MediaStore.MediaColumns.DATA + "=?";
                resolver.update(contentUri, values, whereClause, new String[]{path});
                newUri = ContentUris.withAppendedId(contentUri, mediaId);
            }
            // This value is only used on the pre-Q branch. There, a null result makes the method
            // return false even though the media row exists.
            Uri validRingtoneUri = RingtoneManager.getValidRingtoneUri(context);
            boolean needToWriteManually = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (needToWriteManually && newUri != null) {
                InputStream fis = null;
                OutputStream out = null;
                try {
                    fis = new FileInputStream(file);
                    out = resolver.openOutputStream(newUri);
                    // Copies the file in 8 KB chunks into the storage behind the row. The default
                    // is set only after the copy finishes; any exception returns false, and the
                    // finally block closes both streams.
                    StreamUtils.copy(fis, out, 1024 * 8);

                    RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);
                    return true;
                } catch (Throwable ex) {
                } finally {
                    IoUtils.closeQuietly(fis);
                    IoUtils.closeQuietly(out);
                }
                return false;
            }

            if (newUri != null && validRingtoneUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true unless setting the default throws, for example when the app is not allowed to
     * write system settings.
     */
    public static boolean setDefaultRingtone(Context context, int type, Uri newUri) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);
            return true;
        } catch (Throwable ex) {
            // ignore
        }
        return false;
    }

    /**
     * Returns the current default as a string only when it resolves to an existing file, and null
     * in every other case.
     */
    public static String getDefaultRingtonePath(Context context, int type) {
        try {
            Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            if (isPlayableUri(context, defaultUri)) {
                return defaultUri.toString();
            }
        } catch (Throwable ex) {
        }
        return null;
    }

    /**
     * Counts a URI as playable only when UriPathResolver maps it to a non-empty path of an
     * existing file. Streams with no file path are therefore reported as not playable.
     */
    public static boolean isPlayableUri(Context context, Uri uri) {
        if (uri != null) {
            try {
                String realPath = UriPathResolver.getPath(context, uri);
                if (!TextUtils.isEmpty(realPath)) {
                    File file = new File(realPath);
                    if (file.exists()) {
                        return true;
                    }
                }
            } catch (Throwable ex) {
                // ignore
            }
        }
        return false;
    }

    /**
     * RingtoneManager returns a settings URI that follows whatever the current default is, not a
     * fixed file.
     */
    public static Uri getSystemDefaultUri(int type) {
        return RingtoneManager.getDefaultUri(type);
    }

    /**
     * Cuts at the last dot, so "a.b.mp3" gives "a.b", while "track", null or an empty name give
     * "Unknown".
     */
    private static String removeExtension(String src) {
        String value = "Unknown";
        if (!TextUtils.isEmpty(src)) {
            int i = src.lastIndexOf(".");
            if (i > -1) {
                value = src.substring(0, i);
            }
        }
        return value;
    }

    /**
     * Unlike ContactRingtones.queryMediaId, this returns the numeric id, with 0 when there is no
     * match or the query fails.
     */
    private static long queryMediaId(ContentResolver resolver, String path) {
        try {
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            Cursor cursor = resolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getLong(0);
                    }
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
        } catch (Throwable ex) {
            // ignore
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public static File findRingtoneFile(ContentResolver resolver, String fileName) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA},
                    MediaStore.MediaColumns.RELATIVE_PATH + " like ? AND " + MediaStore.MediaColumns.DISPLAY_NAME + " = ? ",
                    new String[]{"%" + RingtoneStorage.ringtoneDirPath + "%", fileName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String filePath = cursor.getString(0);
                return new File(filePath);
            }
        } catch (Throwable ex) {
            // ignore
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }
}
