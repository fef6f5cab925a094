package se.valnovia.golf.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

import se.valnovia.golf.R;
import se.valnovia.golf.activities.ValnoviaGolfBaseActivity;

/*
    Implementation of Target interface that saves bitmap onto SD card.
 */
public class PicassoStorageTarget implements Target, PermissionResultListener {

    /**
     * Held between onBitmapLoaded and onPermissionGranted while the permission dialog is open. A
     * later load overwrites it.
     */
    private Bitmap downloadedBitmap;
    private PicassoStorageCallback completionListener;
    private Context context;

    public PicassoStorageTarget(PicassoStorageCallback completionListener, Context context) {
        this.completionListener = completionListener;
        this.context = context;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        /*
            If target os is Marshmallow or greater, check for permission.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionResult = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                writeImageToExternalStorage(bitmap);
            } else {
                // Kept so onPermissionGranted can write it once the user answers the dialog.
                downloadedBitmap = bitmap;
                ((ValnoviaGolfBaseActivity) context).registerPermissionResultListener(this);
                // The context must be a ValnoviaGolfBaseActivity here. Any other Context throws
                // ClassCastException on API 23 and above.
                ActivityCompat.requestPermissions(((ValnoviaGolfBaseActivity) context),
                        PERMISSIONS_STORAGE,
                        Constants.REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            }

        } else {
            //no need to check for permission
            writeImageToExternalStorage(bitmap);
        }

    }

    /**
     * READ and WRITE are requested together, but only WRITE is checked before writing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

        /*
            Callback for the permission.
         */
    @Override
    public void onPermissionGranted() {
        writeImageToExternalStorage(downloadedBitmap);
    }

    @Override
    public void onPermissionDenied() {
        // On denial only a toast is shown. The bitmap stays held and the completion listener is
        // never called.
        Toast.makeText(context, context.getResources().getString(R.string.request_write_external_storage_permission) , Toast.LENGTH_SHORT).show();
    }

    /*
        Actual writing of the bitmap to the external storage.
     */

    private void writeImageToExternalStorage(Bitmap bitmap) {
        try {

            long timestamp = System.currentTimeMillis();

            // The millisecond timestamp in the name keeps repeated saves from overwriting each
            // other, giving names like markiza_shared_pic_<millis>.png under Pictures.
            String filePath = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES +
                    "/markiza_shared_pic_" + timestamp + ".png"; //use some time so it is not overwritten

            File file = new File(filePath);

            // Write the image in PNG format to the default location (/Pictures folder)
            FileOutputStream ostream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.flush();
            ostream.close();
            if (completionListener != null) {
                String savedFileUri = Uri.fromFile(file).toString();
                completionListener.onImageDownloaded(savedFileUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
