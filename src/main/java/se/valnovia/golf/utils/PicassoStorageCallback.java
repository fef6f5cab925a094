package se.valnovia.golf.utils;

/**
 * Callback given the file path of an image once it has been downloaded and stored.
 */
public interface PicassoStorageCallback {
    void onImageDownloaded(String imagePath);
}
