// Stand-in for uCrop 2.2.x com.yalantis.ucrop.UCropActivity: crops the source image to the aspect ratio (centred),
// scales it down to at most 1080 px a side, writes it as JPEG to the destination (a file Uri, as in the library) and
// returns RESULT_OK with it.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private static final int MAX_SIZE = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop screen is shown and the user picks nothing, unlike the library's interactive
        // editor.
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream s = getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(s, null, o);
            }
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= MAX_SIZE) o.inSampleSize *= 2;
            o.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream s = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(s, null, o);
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            float rx = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), ry = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            if (rx > 0 && ry > 0) {
                if (w * ry > h * rx) w = Math.round(h * rx / ry);
                else h = Math.round(w * ry / rx);
            }
            float scale = Math.min(1f, (float) MAX_SIZE / Math.max(w, h));
            Bitmap out = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            if (scale < 1f) out = Bitmap.createScaledBitmap(out, Math.round(w * scale), Math.round(h * scale), true);
            try (OutputStream s = new FileOutputStream(destination.getPath())) {
                out.compress(Bitmap.CompressFormat.JPEG, in.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90), s);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            // No result is set on failure, so the caller gets RESULT_CANCELED as on a cancel; the
            // library returns UCrop.RESULT_ERROR with the Throwable.
            Log.e("UCropActivity", "crop failed", e);
        }
        finish();
    }
}
