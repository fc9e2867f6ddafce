package com.daldeza.mp3ringtones.tabview;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.daldeza.mp3ringtones.model.RingtoneStorage;
import com.daldeza.mp3ringtones.model.SongModel;

import java.io.File;
import java.util.ArrayList;

import unnamed.IoUtils;
import unnamed.UriPathResolver;

/**
 * The downloaded ringtones in one page. From Q on they are the media store's audio rows under
 * RingtoneStorage.ringtoneDirPath (where the download writes them), newest first, each song id
 * being the row's media id. Before Q they are the files of the download directory. A song's file
 * path is the file, so the song screen finds it by its name and plays it by its media row.
 */
public class DownloadedTabView extends SongsTabView {

    public DownloadedTabView(Activity activity) {
        super(activity);
        initialize();
    }

    @Override
    protected ArrayList<SongModel> loadItems() {
        ArrayList<SongModel> songs = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                        MediaStore.MediaColumns.RELATIVE_PATH + " like ?",
                        new String[]{"%" + RingtoneStorage.ringtoneDirPath + "%"},
                        MediaStore.MediaColumns.DATE_ADDED + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    songs.add(toSong(cursor.getLong(0), new File(cursor.getString(1))));
                }
            } catch (Throwable e) {
                // ignore: the rows read so far are listed
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        } else {
            File[] files = UriPathResolver.getDownloadDir(activity).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        // No media id before Q: the file's time stands in as a positive id.
                        songs.add(toSong(Math.max(1L, file.lastModified()), file));
                    }
                }
            }
        }
        return songs;
    }

    /**
     * The title is the file name without its extension.
     */
    private static SongModel toSong(long id, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        SongModel song = new SongModel(id, dot > 0 ? name.substring(0, dot) : name, 0);
        song.setFilePath(file.getAbsolutePath());
        return song;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }
}
