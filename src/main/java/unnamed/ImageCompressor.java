/*
 * Compresses an image file into the app cache and returns the compressed file.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 上传前压缩图片：按480*800采样，JPEG质量50，写入缓存目录
 */
public class ImageCompressor {

    private final Context context;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public File load(File file) {
        // The output name is "compressed_" plus the source name, so compressing two files that
        // share a name overwrites the earlier output.
        File target = new File(context.getCacheDir(), "compressed_" + file.getName());
        return new File(BitmapUtils.compressImage(file.getPath(), target.getPath(), 50));
    }
}
