package com.ixronix.phase2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Builds the camera-or-gallery chooser and reads the picture back from its result.
 */
public class ImagePicker {

    private static final String TAG = ImagePicker.class.getSimpleName();
    /**
     * File the camera writes to. Each chooser gets a new file, so earlier pictures are not
     * overwritten, and the result is read from the file of the last chooser.
     */
    private static File tempFile;

    /**
     * Chooser with the gallery as its main entry and the camera as an extra entry.
     */
    public static Intent getPickImageIntent(Context context) {
        tempFile = new File(context.getExternalCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A file uri is allowed here because the app targets SDK 23.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent chooserIntent = Intent.createChooser(pickIntent, "Select picture");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePhotoIntent});
        return chooserIntent;
    }

    /**
     * Uri of the picked picture, or of the camera file when the result carries no data. Null when
     * the pick was cancelled.
     */
    public static Uri getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent)
            throws IOException {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        // The camera writes to EXTRA_OUTPUT and returns no data uri, the gallery returns one.
        if (imageReturnedIntent == null || imageReturnedIntent.getData() == null) {
            Log.e(TAG, "Camera picture : " + tempFile);
            return Uri.fromFile(tempFile);
        }
        Log.e(TAG, "Gallery picture : " + imageReturnedIntent.getData());
        return imageReturnedIntent.getData();
    }
}
