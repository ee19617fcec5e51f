/*
 * Turns views and images into bitmaps and files: it captures a view's drawing, stacks two bitmaps
 * vertically (scaling the lower one to the upper one's width), scales by a matrix, and writes a
 * subsampled JPEG copy of an image file. compressImage depends on decodeSampledBitmap, which reads
 * only the image bounds first and then decodes at the sample size from calculateInSampleSize. In
 * captureView, concatBitmaps and compressImage, failures are caught and become a null bitmap or
 * the source path instead of an exception.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 用途：bitmap 工具类
 */
public class BitmapUtils {
    /**将View 转换成一张图片*/
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        try {
             // Bitmap.createBitmap throws for a zero width or height, as with a view not yet laid
             // out, and the catch then leaves bitmap null so the method returns null.
             bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        // Drawing into a Canvas backed by the bitmap renders the view's current appearance.
        // RGB_565 has no alpha channel, so the result carries no transparency.
        view.draw(canvas);
        return bitmap;
    }

    /** 在图1的基础上拼接图2 */
    public static Bitmap concatBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        int newWidth = bitmap1.getWidth();
        Bitmap newBitmap = null;
        try {
            // When the widths differ, bitmap2 is rescaled to bitmap1's width and keeps its aspect
            // ratio. For example, bitmap1 1080 wide and bitmap2 540x300 give newHeight
            // 1080*300/540 = 600 and a result of 1080 x (h1+600).
            if (bitmap2.getWidth() != newWidth) {
                int newHeight = newWidth * bitmap2.getHeight() / bitmap2.getWidth();
                newBitmap = Bitmap.createBitmap(newWidth, bitmap1.getHeight() + newHeight, Bitmap.Config.RGB_565);

                Canvas canvas = new Canvas(newBitmap);
                bitmap2 = scaleBitmap(bitmap2, newWidth, newHeight);

                canvas.drawBitmap(bitmap1, 0f, 0f, null);
                // bitmap2 is drawn directly under bitmap1, starting at y = bitmap1's height.
                canvas.drawBitmap(bitmap2, 0f, bitmap1.getHeight(), null);
            } else {
                newBitmap = Bitmap.createBitmap(newWidth, bitmap1.getHeight() + bitmap2.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(newBitmap);
                canvas.drawBitmap(bitmap1, 0f, 0f, null);
                canvas.drawBitmap(bitmap2, 0f, bitmap1.getHeight(), null);
            }
        } catch (Exception e) {
            // On failure newBitmap stays null, or keeps a partly drawn bitmap if the error came
            // after it was created, and that value is returned.
            e.printStackTrace();
        }
        return newBitmap;
    }

    /** 缩放图片 */
    public static Bitmap scaleBitmap(Bitmap orgBitmap, int newWidth, int newHeight) {
        // Separate x and y factors let the aspect ratio change. For example, 540x300 to 1080x600
        // gives 2.0 on both axes, and the filter flag true smooths the scaled pixels.
        float widthScale = ((float) newWidth) / orgBitmap.getWidth();
        float heightScale = ((float) newHeight) / orgBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);

        Bitmap newBitmap = Bitmap.createBitmap(
                orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, true);
        return newBitmap;
    }

    /** 压缩图片 */
    public static String compressImage(String srcPath, String newPath, int compressPercent) {
        Bitmap b = decodeSampledBitmap(srcPath);
        if (b == null) return srcPath;
        File newImgFile = new File(newPath);
        try {
            // A missing target gets its parent directories created. An existing target is deleted
            // so the JPEG is written fresh.
            if(!newImgFile.exists()){
                new File(new File(newPath).getParent()).mkdirs();
            }else{
                newImgFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(newImgFile);
            try {
                // compressPercent is the JPEG quality from 0 to 100. Closing in finally frees the
                // stream even when compress throws.
                b.compress(Bitmap.CompressFormat.JPEG, compressPercent, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return srcPath;
        }
        // A source that can't be decoded, or a copy that can't be written, gives back the source
        // path.
        return newImgFile.getPath();
    }
    public static Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
        // allocates no pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opt);

        // 按照最小尺寸480*800来计算压缩比例
        opt.inSampleSize = calculateInSampleSize(opt, 480, 800);
        // This is cleared before the second pass so that pass decodes real pixels, reduced by
        // inSampleSize.
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, opt);
    }

    /**
     * Reads outWidth and outHeight from options, so a bounds-only decode must have filled them
     * already. Returns 1 when the image fits within reqWidth x reqHeight.
     */
    public static  int calculateInSampleSize(BitmapFactory.Options options,
                                              int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // Example: height 1920 and width 1080 against 800 and 480 give round(2.4)=2 and
            // round(2.25)=2, so 2. Height 4000 and width 600 give 5 and 1, so 1, which keeps the
            // narrow side at full size.
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
