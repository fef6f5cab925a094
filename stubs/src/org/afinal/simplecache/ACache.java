/*
 * Stand-in for the one-file ACache library, which no package registry serves: a small file cache
 * in the app's cache folder whose entries expire. Only the members the app calls.
 */
package org.afinal.simplecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    /**
     * Stores the value with its expiry time (seconds from now) in front of it.
     */
    public synchronized void put(String key, String value, int saveTimeSeconds) {
        long expires = System.currentTimeMillis() + saveTimeSeconds * 1000L;
        try (OutputStream out = new FileOutputStream(fileFor(key))) {
            out.write((expires + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            fileFor(key).delete();
        }
    }

    /**
     * The value, or null when there is none or it has expired (an expired entry is removed).
     */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            String text = new String(data, 0, read, StandardCharsets.UTF_8);
            int newline = text.indexOf('\n');
            if (newline > 0 && Long.parseLong(text.substring(0, newline)) > System.currentTimeMillis()) {
                return text.substring(newline + 1);
            }
        } catch (IOException | NumberFormatException e) {
            // unreadable entries count as missing
        }
        file.delete();
        return null;
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }
}
