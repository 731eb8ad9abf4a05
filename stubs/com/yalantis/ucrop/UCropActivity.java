// Stand-in for uCrop 2.2's UCropActivity: crops without asking the user. It decodes the source image
// (upright per its EXIF orientation), cuts the largest centred rectangle of the asked aspect ratio,
// writes it as JPEG to the destination Uri and finishes with RESULT_OK and that Uri (or
// RESULT_CANCELED if any step fails). The toolbar colour tints the action bar, if there is one.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (Build.VERSION.SDK_INT >= 21 && intent.hasExtra(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, 0));
        }
        if (getActionBar() != null && intent.hasExtra(UCrop.EXTRA_TOOL_BAR_COLOR)) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(intent.getIntExtra(UCrop.EXTRA_TOOL_BAR_COLOR, 0)));
        }
        setContentView(new ProgressBar(this));
        new Thread(() -> {
            final Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            boolean done;
            try {
                crop(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI), output,
                        intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                        intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
                done = true;
            } catch (IOException | RuntimeException e) {
                done = false;
            }
            final boolean ok = done;
            runOnUiThread(() -> {
                setResult(ok ? RESULT_OK : RESULT_CANCELED,
                        ok ? new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output) : null);
                finish();
            });
        }).start();
    }

    private void crop(Uri source, Uri destination, float ratioX, float ratioY) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        int rotation = exifRotation(source);
        if (rotation % 180 != 0) {
            // The ratio is asked of the upright image: swap it for the unrotated bitmap.
            float swap = ratioX;
            ratioX = ratioY;
            ratioY = swap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            // The largest centred rectangle of ratioX:ratioY.
            if (width * ratioY > height * ratioX) {
                width = Math.round(height * ratioX / ratioY);
            } else {
                height = Math.round(width * ratioY / ratioX);
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height, matrix, true);
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + destination);
            }
        }
    }

    private int exifRotation(Uri source) throws IOException {
        if (Build.VERSION.SDK_INT < 24) {
            return 0;
        }
        try (InputStream in = getContentResolver().openInputStream(source)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }
}
