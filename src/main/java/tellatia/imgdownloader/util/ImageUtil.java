package tellatia.imgdownloader.util;

import android.content.Context;

import tellatia.imgdownloader.api.GoogleSearchResult;

import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class ImageUtil {

    /**
     * Copies the image Glide downloads into its cache to the given file, creating parent folders.
     * The whole image is held in memory.
     */
    public static void downloadImage(Context context, File file, GoogleSearchResult result, boolean isOriginal) throws IOException {

        // isOriginal selects the full-size URL, otherwise the thumbnail; result.width and
        // result.height size the download.
        String imgUrl = isOriginal ? result.originalUrl : result.thumbnailUrl;
        File cache = null;
        try {
            // get() blocks until the download finishes, so callers must stay off the UI thread.
            cache = Glide.with(context).load(imgUrl).downloadOnly(result.width, result.height).get();
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (ExecutionException e) {
            throw new IOException(e);
        }

        //copy from cache to storage
        byte[] buffer = new byte[(int) cache.length()];
        // The cache file's length is cast to int for the buffer size.
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(cache));
        input.read(buffer, 0, buffer.length);
        input.close();

        //create the directory, if missing
        file.getParentFile().mkdirs();

        //write the data
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(buffer);

        //make sure the data is truly on the file system
        fos.getFD().sync();

        //done with the file
        fos.close();

        //copy from cache to storage
        buffer = new byte[(int) cache.length()];
        input = new BufferedInputStream(new FileInputStream(cache));
        input.read(buffer, 0, buffer.length);
        input.close();

        //create the directory, if missing
        file.getParentFile().mkdirs();

        //write the data
        fos = new FileOutputStream(file);
        fos.write(buffer);

        //make sure the data is truly on the file system
        fos.getFD().sync();

        //done with the file
        fos.close();


    }
}
