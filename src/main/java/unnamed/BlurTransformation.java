/*
 * A Glide bitmap transformation that blurs each image with FastBlur at radius 25 and ignores the
 * requested output size and the bitmap pool.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BitmapTransformation;
import jp.wasabeef.glide.transformations.internal.FastBlur;

/**
 * 用途：图片模糊变换
 */
public class BlurTransformation extends BitmapTransformation {
  private static final String ID = "unnamed.BlurTransformation";

  @Override protected Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return FastBlur.blur(toTransform, 25, true);
  }

  /**
   * The disk cache key, equals and hashCode all come from the constant ID, so Glide treats every
   * instance as the same transformation when caching.
   */
  @Override public void updateDiskCacheKey(MessageDigest messageDigest) { messageDigest.update(ID.getBytes(CHARSET)); }

  @Override public boolean equals(Object o) { return o instanceof BlurTransformation; }

  @Override public int hashCode() { return ID.hashCode(); }
}
