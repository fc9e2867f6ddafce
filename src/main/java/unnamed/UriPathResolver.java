package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.daldeza.mp3ringtones.model.RingtoneStorage;

import java.io.File;

public class UriPathResolver {

    /**
     * The file path behind a uri: the path of a file uri (or of one with no scheme), the DATA
     * column of a content uri. Null when there is none or the query fails.
     */
    public static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Throwable ignored) {
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    /**
     * The app's download folder on external storage (RingtoneStorage.appDirPath under its root),
     * created if missing.
     */
    public static File getDownloadDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), RingtoneStorage.appDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
