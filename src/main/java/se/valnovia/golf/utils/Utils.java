/*
 * Groups app-wide helpers: a tablet check, system bar hiding, toasts, SHA-1 hex hashing, rounded
 * solid backgrounds, bitmap tinting, screenshots to external storage, and time and date text. One
 * shared instance holds the Context given to init. Only isTablet and showToast read it; the other
 * helpers work on their arguments alone. textToSha1Hex passes its digest to bytesToHex, and
 * setBackgroundWithoutBorder and changeDrawableColor call back into the same instance for the
 * drawable helpers.
 */
package se.valnovia.golf.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import se.valnovia.golf.R;

public class Utils {

    public final String TAG = Utils.class.getSimpleName();
    /**
     * Maps a 4-bit value from 0 to 15 to its uppercase hex digit for bytesToHex.
     */
    public final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    public final String SHA1_ALG = "SHA-1";
    public final String UTF_8 = "UTF-8";

    private static final Utils INSTANCE = new Utils();
    private Context applicationContext;

    public static Utils getInstance() {
        return INSTANCE;
    }

    public void init(final Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public boolean isTablet() {
        // Reads the is_tablet boolean resource, so the answer follows the resource qualifiers of
        // the current configuration. init must have run first.
        return applicationContext.getResources().getBoolean(R.bool.is_tablet);
    }

    public void hideSystemUI(Window window) {

        // From KitKat on, sticky immersive mode hides both bars and a swipe shows them only for a
        // moment. Older versions can only dim the bars with low profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide navigation bar after touching everywhere.
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            );
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    public void showToast(String text) {
        // Before init the toast is skipped without any notice.
        if (applicationContext != null)
            Toast.makeText(applicationContext.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public String textToSha1Hex(String text) {

        String sha1 = null;

        try {

            MessageDigest messageDigest = MessageDigest.getInstance(SHA1_ALG);
            messageDigest.update(text.getBytes(UTF_8));

            // SHA-1 gives 20 bytes, so the result is a 40-character uppercase hex string. On any
            // exception, including a null text, the method returns null.
            sha1 = bytesToHex(messageDigest.digest());

        } catch (Exception e) {

            Log.e("Utils", e.getMessage(), e);
        }

        return sha1;
    }

    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a signed byte into 0 to 255, so -1 becomes 255 and encodes
            // as "FF" rather than giving a negative index.
            int v = bytes[j] & 0xFF;
            // The high nibble is written first: for byte 0x3C, v >>> 4 = 3 and v & 0x0F = 12, so
            // "3C" is written at positions 2j and 2j+1.
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Create a drawable with button styling.
     * @param pressedColor Color when button is pressed.
     * @param cornerRadius Radius of the corners.
     * @return Styled drawable without outline
     */
    public GradientDrawable generateGradientDrawableWithoutBorder(float[] cornerRadius, int pressedColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(cornerRadius);
        gradientDrawable.setColor(pressedColor);
        return gradientDrawable;
    }

    public void setBackgroundWithoutBorder(View itemView, float[] corners, int pressedColor) {
        GradientDrawable drawable = Utils.getInstance().generateGradientDrawableWithoutBorder(corners, pressedColor);
        // setBackground exists only from Jelly Bean, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            itemView.setBackgroundDrawable(drawable);
        } else {
            itemView.setBackground(drawable);
        }
    }

    public Bitmap drawableToBitmap (Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size. A drawable without one reports -1, and
        // createBitmap then throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap changeImageColor(Bitmap sourceBitmap, int color)
    {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // LightingColorFilter multiplies each RGB channel by the matching channel of color divided
        // by 255, then adds 1, which falls in the blue channel. White pixels therefore take the
        // given color, black stays almost black, and alpha is unchanged.
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return resultBitmap;
    }

    public Bitmap changeDrawableColor(Drawable image, int color) {

        // Renders the drawable first, so the intrinsic-size rule of drawableToBitmap applies. It
        // then tints the result the same way as changeImageColor.
        Bitmap sourceBitmap = Utils.getInstance().drawableToBitmap(image);

        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return resultBitmap;
    }

    public Uri takeScreenshot(View view) {
        //get date
        Date curTime = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", curTime );

        Uri screenshotUri = null;
        try {
            // image naming and path  to include sd card  appending name you choose for file
            String fullFilePath = Environment.getExternalStorageDirectory().toString() + "/" + curTime + ".png";

            // create bitmap screen capture
            view.setDrawingCacheEnabled( true );
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Copies the drawing cache, which is enabled just above and disabled right after. A
            // view that has not been laid out has no cache, and the exception that follows makes
            // the method return null.
            Bitmap bmp = Bitmap.createBitmap( view.getDrawingCache() );
            view.setDrawingCacheEnabled( false );

            // The file goes to the root of external storage, named with Date.toString() of the
            // current time plus ".png".
            File imagePath = new File( fullFilePath );
            FileOutputStream fos = new FileOutputStream( imagePath );
            bmp.compress( Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            screenshotUri = Uri.fromFile(imagePath);

        } catch (Throwable e) {
            // Several errors may come out with file handling
            e.printStackTrace();
        }
        return screenshotUri;
    }

    public String generateShowRemainingTimeString(int secs) {
        // Splits secs into whole days, hours and minutes, drops leftover seconds, and leaves out
        // days when there are none. For 90061: 1 day, 3661 left, 1 hour, 61 left, 1 minute, giving
        // "1d 1h 1m". For 3700 the result is "1h 1m".
        int days = secs / 86400;
        int secondsLeft = secs - (days * 86400);
        int hours = secondsLeft / 3600;
        secondsLeft = secondsLeft - (hours * 3600);
        int minutes = secondsLeft / 60;

        return (days != 0 ? String.valueOf(days) + "d " : "") + String.valueOf(hours) + "h " + String.valueOf(minutes) + "m";
    }

    public long getTimeDifference(long timestamp) {
        // timestamp is in milliseconds. The result is whole seconds until that time, for example 5
        // when it is 5000 ms ahead, and negative once it has passed.
        return (timestamp - new Date().getTime()) / 1000;
    }

    public String getTimePassedString(long timestamp) {

        // timestamp is in seconds here. The largest nonzero unit is returned, truncated: 90000 s
        // gives 0 weeks and then 1 day, so "1 d". A future timestamp gives a negative count, such
        // as "-30 s".
        long passedTime = (new Date().getTime() / 1000) - timestamp;
        long passedWeeks = passedTime / 604800;

        if (passedWeeks != 0) {
            return passedWeeks + " w";
        }

        long passedDays = passedTime / 86400;
        if (passedDays != 0) {
            return passedDays + " d";
        }

        long passedHours = passedTime / 3600;
        if (passedHours != 0) {
            return passedHours + " h";
        }

        long passedMinutes = passedTime / 60;
        if (passedMinutes != 0) {
            return passedMinutes + " m";
        }

        return passedTime + " s";
    }

    public String formatDateFromTimestampToString(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM, yyyy", new Locale("sk"));
        // Expects seconds, multiplies them into milliseconds for Date, and writes the full month
        // name in the "sk" locale.
        return sdf.format(new Date(timestamp * 1000));
    }

    public String formatDateFromStringToString(String fromFormatString, String toFormatString, String dateString) {
        // Parses with the device locale but formats with the "sk" locale, so names in
        // toFormatString come out in that language. An unparseable dateString is logged and yields
        // an empty string.
        SimpleDateFormat fromFormat = new SimpleDateFormat(fromFormatString, Locale.getDefault());
        SimpleDateFormat toFormat = new SimpleDateFormat(toFormatString, new Locale("sk"));
        String dateFormatted = "";

        try {
            Date parsedDate = fromFormat.parse(dateString);
            dateFormatted = toFormat.format(parsedDate);

        } catch (ParseException e) {
            Logger.getInstance().info(TAG, "ParseException - dateFormat");
        }

        return dateFormatted;
    }

    public static int getStatusBarHeight(Context context) {

        // Looks up the platform's own status_bar_height dimension by name. getIdentifier returns 0
        // when it is absent, so the method then reports 0 pixels.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (id > 0)
            return context.getResources().getDimensionPixelSize(id);

        return 0;
    }
}
