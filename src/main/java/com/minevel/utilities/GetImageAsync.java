package com.minevel.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helper asynctask class that downloads the image at the given url
 * and decodes it into a Bitmap.
 */
public class GetImageAsync extends AsyncTask<String, Void, Bitmap> {
    @Override
    protected Bitmap doInBackground (String... param) {

        Bitmap bitmap = null;
        InputStream is = null;
        // fetch image data
        try {
            // Only the first argument is used; an empty array throws and the method returns null.
            URL imageUrl = new URL(param[0]);
            final BitmapFactory.Options options = new BitmapFactory.Options();

            URLConnection conn;

            conn = imageUrl.openConnection();
            conn.setDoInput (true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            conn.connect();
            is = conn.getInputStream();
            is.close();

            // The stream opened by the previous block is closed and replaced, so only this second
            // connection's data is decoded.
            conn = imageUrl.openConnection ();
            conn.setDoInput (true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            conn.connect();
            is = conn.getInputStream();

            options.inDither           = false;                    //Disable Dithering mode
            options.inPurgeable        = true;                     //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            options.inInputShareable   = true;                     //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
            // Decoding reuses this 8 KB buffer instead of allocating its own scratch space.
            options.inTempStorage      = new byte[8 * 1024]; 

            try {
                // Returns null when the data cannot be decoded as an image; an OutOfMemoryError is
                // caught here so the caller also just gets null.
                bitmap = BitmapFactory.decodeStream(is, null, options);
                    } catch (OutOfMemoryError o) {
            	// bitmap stays null; the stream is closed below
            } finally {
            	if (is != null) {
            		is.close();
            	}
            }

        } catch (Exception e) {

        	// Any failure, including a malformed URL, a timeout or an I/O error, ends with null
        	// being returned rather than a partial bitmap.
        	if (bitmap != null) {
        		bitmap.recycle();
        		bitmap = null;
        	}

        }

        return bitmap;
    }

}
