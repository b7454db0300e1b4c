/*
 * Downloads the image at the first URL passed to execute on a background thread and decodes it
 * with BitmapFactory. In onPostExecute on the main thread, it passes the image to the callback
 * only when decoding produced a bitmap.
 */
package com.ixvora.ixvora.helpers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;
import com.ixvora.ixvora.IxvoRaImpl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image in the background and hands it to the callback on the main thread. A failed
 * download calls nothing.
 */
@SuppressLint("StaticFieldLeak")
public class BitmapLoader extends AsyncTask<String, Void, Bitmap> {
    private final BitmapCallback callback;

    public BitmapLoader(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Reads time out after 10 s and connecting after 15 s; a timeout lands in the catch
            // and yields null.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setDoInput(true);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            IxvoRaImpl.logDebug("IR-BL", "Error1 = " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // decodeStream also returns null for data that is not an image, so both a failed download
        // and an undecodable reply end here with no call.
        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap);
        }
    }
}
