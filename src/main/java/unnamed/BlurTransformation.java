package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 用途：图片模糊变换
 */
public class BlurTransformation extends ImageTransformation {
  @Override protected Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    // Always blurs with 25 and true; the pool and the requested output size are unused.
    return BlurUtils.blur(toTransform, 25, true);
  }
}
