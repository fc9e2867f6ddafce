/*
 * Downloads ad images to a file in the app's storage directory and checks whether such a file
 * holds a decodable image. getCacheFile maps each URL to one file, and both isImageCached and
 * cacheImage go through it, so they agree on where an image lives. downloadToFile skips the
 * network when a regular file already sits at the destination, so this class never replaces an
 * existing file.
 */
package androidx.appsupport.madnetwork.ads;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.IoUtils;
import unnamed.StorageUtils;
import unnamed.StreamUtils;
import unnamed.StringUtils;

class AdImageCache {

    static File getCacheFile(Context context, String imageUrl){
        File cacheDir = StorageUtils.getStorageDir(context);
        String filename = StringUtils.toFileName(imageUrl);
        return new File(cacheDir, filename);
    }

    static boolean isImageCached(Context context, String imageUrl){
        boolean cached = false;
        try{
            File file = getCacheFile(context, imageUrl);
            if(file.exists()){
                // Only the bounds are decoded, so no pixel memory is allocated. A file that exists
                // but cannot be decoded gets a non-positive width or height and counts as not
                // cached.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                cached = options.outWidth > 0 && options.outHeight > 0;
            }
        }catch (Throwable t){
        }
        return cached;
    }

    static boolean cacheImage(Context context, String imageUrl){
        boolean cached = false;
        // An empty URL returns false without touching the disk or network, and any exception while
        // downloading also yields false.
        if(!StringUtils.isEmpty(imageUrl)) {
            try {
                File file = getCacheFile(context, imageUrl);
                cached = downloadToFile(file, imageUrl);
            } catch (Throwable t) {
                // Do nothing.
            }
        }
        return cached;
    }

    static boolean downloadToFile(File destination, String url){
        boolean downloaded = false;
        // A download runs only when nothing is at the destination or the path is not a regular
        // file; an existing file is reported as downloaded at once.
        if(!destination.exists() || !destination.isFile()) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                // Each timeout is 10 seconds, so a server that never connects or stops sending
                // fails the call instead of blocking.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoInput(true);
                connection.connect();
                // Only a 200 response is saved to the file.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = connection.getInputStream();
                }
                if(input != null) {
                    output = new FileOutputStream(destination);
                    StreamUtils.copy(input, output, 8192);
                    // The result is true only when the copy returned without throwing and the file
                    // is there.
                    downloaded = destination.exists();
                }
            } catch (Throwable t) {
            }finally {
                IoUtils.closeQuietly(output);
                IoUtils.closeQuietly(input);
                // A copy cut off partway leaves no file behind, so the next call downloads again.
                if (output != null && !downloaded) destination.delete();
                if (connection != null) connection.disconnect();
            }
        }else{
            downloaded = true;
        }
        return downloaded;
    }

}
