// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper): with no
// crop window to drag, it crops the largest centred rectangle of the asked aspect ratio, fits it
// to the requested size, writes it as a PNG in the cache dir and returns the result at once.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        Uri source = null;
        Uri output = null;
        Exception error = null;
        try {
            if (bundle == null) {
                throw new IllegalArgumentException("Missing " + CropImage.CROP_IMAGE_EXTRA_BUNDLE);
            }
            bundle.setClassLoader(CropImageOptions.class.getClassLoader());
            source = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
            CropImageOptions options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
            if (options == null) {
                options = new CropImageOptions();
            }
            options.validate();
            output = crop(source, options);
        } catch (Exception e) {
            error = e;
        }
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(source, output, error));
        setResult(error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }

    private Uri crop(Uri source, CropImageOptions options) throws IOException {
        if (source == null) {
            throw new IllegalArgumentException("Missing " + CropImage.CROP_IMAGE_EXTRA_SOURCE);
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // Decodes at full size and ignores EXIF orientation; the library turns the image by
            // its EXIF orientation when loading it.
            bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
        }
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            throw new IOException("Failed to decode image: " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // the largest centred rectangle of the asked aspect ratio
        int cropWidth = width;
        int cropHeight = height;
        if (options.fixAspectRatio) {
            if ((long) width * options.aspectRatioY > (long) height * options.aspectRatioX) {
                cropWidth = Math.max(1, (int) ((long) height * options.aspectRatioX / options.aspectRatioY));
            } else {
                cropHeight = Math.max(1, (int) ((long) width * options.aspectRatioY / options.aspectRatioX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        Bitmap resized = resize(cropped, options);

        // Always PNG into the cache directory; the library writes with the options' compress
        // format and quality, to their output URI when one is set.
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!resized.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Failed to write cropped image: " + file);
            }
        }
        return Uri.fromFile(file);
    }

    private static Bitmap resize(Bitmap bitmap, CropImageOptions options) {
        int reqWidth = options.outputRequestWidth;
        int reqHeight = options.outputRequestHeight;
        if (reqWidth <= 0 || reqHeight <= 0 || options.outputRequestSizeOptions == CropImageView.RequestSizeOptions.NONE) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (options.outputRequestSizeOptions == CropImageView.RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        // SAMPLING scales exactly here; the library samples down by powers of two, so its output
        // may exceed the request.
        float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
        // RESIZE_INSIDE and SAMPLING only shrink; RESIZE_FIT also enlarges
        if (scale >= 1f && options.outputRequestSizeOptions != CropImageView.RequestSizeOptions.RESIZE_FIT) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
