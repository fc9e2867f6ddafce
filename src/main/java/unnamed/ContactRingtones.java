/*
 * Points a contact's custom ringtone at an audio file. It looks up the file's MediaStore audio row
 * by exact path, inserts a new row when none is found, and writes the resulting content URI into
 * the contact's CUSTOM_RINGTONE column. queryMediaInfo performs the path lookup, and queryMediaId
 * and queryMediaIdFromUri reduce results to an id. The lookups swallow query errors and return
 * null or -1 instead.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class ContactRingtones {

    public static boolean setContactRingtoneFromFile(ContentResolver resolver, long contactId, File file) {
        // Ids of zero or below are rejected before any media store access, and the method returns
        // false.
        if (contactId > 0) {
            String path = file.getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            // The title is the file name up to its last dot, so "song.mp3" gives "song"; see
            // removeExtension for names without a dot.
            values.put(MediaStore.MediaColumns.TITLE, ContactRingtones.removeExtension(file.getName()));
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, file.length());

            String mediaId = queryMediaId(resolver, path);
            // mediaId is null when no row has this exact path, and the parsed value chooses
            // between inserting a new row and reusing the existing one.
            long mediaIdLong = StringParser.parseLongOrDefault(mediaId, 0);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            if (contentUri == null) {
                return false;
            }
            Uri newUri;
            // When the id is not positive, the prepared values create a new row. Otherwise the id
            // string is appended to the content URI, so "42" gives that URI plus "/42".
            if (mediaIdLong <= 0) {
                newUri = resolver.insert(contentUri, values);
            } else {
                newUri = Uri.withAppendedPath(contentUri, mediaId);
            }
            // insert may return null, and the method then falls through to false.
            if (newUri != null) {
                return setContactRingtone(resolver, String.valueOf(contactId), newUri);
            }
        }
        return false;
    }

    /**
     * The contact id is used both as the URI path segment and in the _ID selection, so it must be
     * the numeric id as a string. The result is true only when at least one row changed.
     */
    public static boolean setContactRingtone(ContentResolver resolver, String contactId, Uri ringtoneUri) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
        int updated = resolver.update(uri, values, ContactsContract.Contacts._ID + "=?", new String[]{contactId});
        return updated > 0;
    }

    /**
     * Returns {id, title} of the first row whose DATA equals the path exactly. It returns null
     * when the cursor is null, has no rows, or reading it throws. The finally block closes the
     * cursor even when returning from inside the try.
     */
    public static String[] queryMediaInfo(ContentResolver resolver, String path) {
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor cursor = resolver.query(contentUri,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new String[]{cursor.getString(0), cursor.getString(1)};
                }
            } catch (Throwable e) {
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    public static String queryMediaId(ContentResolver resolver, String path) {
        String[] mediaInfo = queryMediaInfo(resolver, path);
        if (mediaInfo != null && mediaInfo.length == 2) {
            System.err.println("jdoe: mediaInfo: " + mediaInfo[0] + ", " + mediaInfo[1]);
            return mediaInfo[0];
        }
        return null;
    }

    /**
     * Returns -1 for a null cursor, an empty result or an error. This differs from queryMediaId,
     * which returns null.
     */
    public static long queryMediaIdFromUri(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns._ID},
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } catch (Throwable ex) {
                // ignore
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return -1;
    }

    /**
     * Cuts at the last dot, so "a.b.mp3" gives "a.b" and ".mp3" gives "". Names with no dot, such
     * as "track", and null or empty names all give "Unknown".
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

}
