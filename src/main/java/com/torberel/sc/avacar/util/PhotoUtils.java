/*
 * Builds the intents for the photo flow and starts them from an Activity or a support Fragment, so
 * the result comes back to that caller's onActivityResult with the given request code. The caller
 * supplies the output Uri for the camera and the crop and reads the picture back through
 * getBitmapFromUri. Each start throws ActivityNotFoundException when no installed app handles the
 * intent.
 */
package com.torberel.sc.avacar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.InputStream;

/**
 * Camera, gallery and crop intents for the avatar and the car photo, and decoding the result.
 */
public class PhotoUtils {

    /** The app's photo folder, created when missing; ends with a separator. */
    public static String getPhotoDirPath(Context context) {
        // getExternalFilesDir gives null when shared storage is unavailable, so the app's internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir("photo");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "photo");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public static void takePicture(Activity activity, Uri output, int requestCode) {
        activity.startActivityForResult(cameraIntent(output), requestCode);
    }

    public static void takePicture(Fragment fragment, Uri output, int requestCode) {
        fragment.startActivityForResult(cameraIntent(output), requestCode);
    }

    public static void openPic(Activity activity, int requestCode) {
        activity.startActivityForResult(galleryIntent(), requestCode);
    }

    public static void openPic(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(galleryIntent(), requestCode);
    }

    public static void cropImageUri(Activity activity, Uri source, Uri output, int aspectX, int aspectY,
                                    int width, int height, int requestCode) {
        activity.startActivityForResult(cropIntent(source, output, aspectX, aspectY, width, height), requestCode);
    }

    public static void cropImageUri(Fragment fragment, Uri source, Uri output, int aspectX, int aspectY,
                                    int width, int height, int requestCode) {
        fragment.startActivityForResult(cropIntent(source, output, aspectX, aspectY, width, height), requestCode);
    }

    /** Null when the picture can't be read. */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A provider can return a null stream, and decodeStream gives null for data it can't
            // decode; try-with-resources closes the stream in every case.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static Intent cameraIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without the grant flags, the camera app could not write to this app's content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With EXTRA_OUTPUT set, the full-size picture is written to the Uri instead of a
        // thumbnail being returned in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static Intent cropIntent(Uri source, Uri output, int aspectX, int aspectY, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // aspectX and aspectY fix the crop ratio, and outputX and outputY the saved size: 1, 1,
        // 300 and 300 give a 300-pixel square.
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false, the crop app writes to the output Uri instead of putting the
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }
}
