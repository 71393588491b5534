// Stand-in for the Android Image Cropper library (see README), which no registry here serves.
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

/**
 * Crops the image it is given, with no crop window to drag: the largest centred part of the
 * aspect ratio asked for, scaled so that its size lies between the minimum and maximum result
 * sizes. Saves it as a JPEG and returns its Uri; an image that can't be read cancels.
 */
public class CropImageActivity extends Activity {
    static final String FIX_ASPECT_RATIO = "fix_aspect_ratio";
    static final String ASPECT_X = "aspect_x";
    static final String ASPECT_Y = "aspect_y";
    static final String MIN_WIDTH = "min_width";
    static final String MIN_HEIGHT = "min_height";
    static final String MAX_WIDTH = "max_width";
    static final String MAX_HEIGHT = "max_height";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        try (InputStream in = getContentResolver().openInputStream(request.getData())) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) throw new IOException("Not an image: " + request.getData());
            int width = source.getWidth();
            int height = source.getHeight();
            if (request.getBooleanExtra(FIX_ASPECT_RATIO, false)) {
                float aspect = request.getIntExtra(ASPECT_X, 1) / (float) request.getIntExtra(ASPECT_Y, 1);
                if (width > height * aspect) {
                    width = Math.round(height * aspect);
                } else {
                    height = Math.round(width / aspect);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            float scale = Math.max(1f, Math.max(request.getIntExtra(MIN_WIDTH, 0) / (float) width,
                    request.getIntExtra(MIN_HEIGHT, 0) / (float) height));
            scale = Math.min(scale, Math.min(request.getIntExtra(MAX_WIDTH, Integer.MAX_VALUE) / (float) width,
                    request.getIntExtra(MAX_HEIGHT, Integer.MAX_VALUE) / (float) height));
            Bitmap result = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
