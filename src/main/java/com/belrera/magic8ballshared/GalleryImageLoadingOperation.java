/*
 * In doInBackground, on a worker thread, the picked content is streamed into a side file named
 * after the destination plus ".part". That file is checked to decode as an image and then renamed
 * into place. onPostExecute hands the path, or "", to the activity on the UI thread. Each failed
 * step deletes the side file before returning.
 */
package com.belrera.magic8ballshared;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the image picked in the gallery to the user background file, off the UI thread. The
 * result is that file's path, or "" when the image can't be read; the old file stays then.
 */
public class GalleryImageLoadingOperation extends AsyncTask<String, Void, String> {

    public GalleryImageLoadingOperation(Uri imageUri) {
        m_imageUri = imageUri;
    }

    @Override
    protected String doInBackground(String... params) {
        File destination = Options.getUserBackgroundFile();
        File copy = new File(destination.getPath() + ".part");
        try (InputStream input = MainActivity.getInstance().getContentResolver().openInputStream(m_imageUri);
             OutputStream output = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which stops the copy.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
        }
        catch (IOException | SecurityException exception) {
            MainActivity.logException(exception);
            copy.delete();
            return "";
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), bounds);
        // Bounds-only decoding reads just the header; outWidth stays at or below 0 when the data
        // is not an image. A failed rename also returns "".
        if (bounds.outWidth <= 0 || !copy.renameTo(destination)) {
            MainActivity.logError("GalleryImageLoadingOperation: not an image: " + m_imageUri);
            copy.delete();
            return "";
        }
        return destination.getPath();
    }

    @Override
    protected void onPostExecute(String imageDestination) {
        MainActivity.getInstance().callUserBackgroundDownloaded(imageDestination);
    }

    private final Uri m_imageUri;
}
