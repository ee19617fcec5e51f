/*
 * Measures and clears the app's storage in three places: the internal files directory, the
 * internal cache directory and, when the SDK level is at least FROYO, the external cache
 * directory. getCacheSize adds up the bytes under all three with getDirSize and renders the total
 * with formatSize. clearCache walks the same directories through deleteFilesOlderThan, using the
 * current time as the cutoff.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CacheManager {
    private Context context;

    public CacheManager(Context context){
        this.context = context;
    }
    public String getCacheSize(){
        long cacheSize = 0;
        // This is returned unchanged when the total is zero; otherwise formatSize replaces it.
        String cacheSizeText ="0KB";

        File filesDir = context.getApplicationContext().getFilesDir();
        File cacheDir =context.getCacheDir();
        cacheSize += getDirSize(filesDir);
        cacheSize += getDirSize(cacheDir);

        if (isSdkAtLeast(Build.VERSION_CODES.FROYO)) {
            File externalCacheDir = getExternalCache(context);
            cacheSize += getDirSize(externalCacheDir);
        }
        if (cacheSize > 0) {
            cacheSizeText = formatSize(cacheSize);
        }

        return cacheSizeText;
    }

    public void clearCache() {
        // With the moment of the call as the cutoff, every file last modified before that moment
        // is selected.
        deleteFilesOlderThan(context.getFilesDir(), System.currentTimeMillis());
        deleteFilesOlderThan(context.getCacheDir(), System.currentTimeMillis());
        if (isSdkAtLeast(Build.VERSION_CODES.FROYO)) {
            deleteFilesOlderThan(getExternalCache(context), System.currentTimeMillis());
        }
    }

    /**
     * Recurses into a subdirectory before testing the subdirectory itself, so it is emptied first
     * and File.delete, which fails on a non-empty directory, can then remove it. Returns the
     * number of entries deleted. An error is printed and stops the walk of that directory.
     */
    private  int deleteFilesOlderThan(File dir, long when) {
        int count = 0;
        if ((dir != null) && (dir.isDirectory())) {
            try {
                File[] filesToDelete = dir.listFiles();

                for (File currentFile : filesToDelete) {
                    if (currentFile.isDirectory()) {
                        count += deleteFilesOlderThan(currentFile, when);
                    }

                    if ((currentFile.lastModified() < when)
                            && (currentFile.delete())) {
                        count++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }
    /**
     * Null, non-directory and unlistable inputs count as 0. A subdirectory adds its own
     * File.length() plus its contents, found recursively.
     */
    public static long getDirSize(File f) {
        long size = 0;
        if (f == null) {
            return 0;
        }
        if (!f.isDirectory()) {
            return 0;
        }else {
            File flist[] = f.listFiles();
            if (flist == null) {
                return 0;
            }
            for (File file : flist) {
                if (file.isFile()) {
                    size = size + file.length();
                } else if (file.isDirectory()) {
                    size = size + file.length();
                    size = size + getDirSize(file);
                }
            }
        }
        return size;
    }

    public static String formatSize(long bytes) {
        String retuVal = null;
        // Example: 1536 bytes is 1.5 KB, and "1.5" + "000" cut at dot index 1 plus 3 gives
        // "1.50KB". The "000" padding keeps the cut in range when the float has only one decimal
        // digit.
        if (bytes >= 1024 * 1024 * 1024) {
            float kb = (float) bytes / (float) (1024 * 1024 * 1024);
            int idx = String.valueOf(kb).indexOf(".");
            retuVal = (kb + "000").substring(0, idx + 3) + "GB";
        } else if (bytes >= 1024 * 1024) {
            float kb = (float) bytes / (float) (1024 * 1024);
            int idx = String.valueOf(kb).indexOf(".");
            retuVal = (kb + "000").substring(0, idx + 3) + "MB";
        } else if (bytes >= 1024) {
            float kb = (float) bytes / (float) (1024);
            int idx = String.valueOf(kb).indexOf(".");
            retuVal = (kb + "000").substring(0, idx + 3) + "KB";
        } else if (bytes < 1024) {
            // Below 1 KB the byte count is shown whole, so 512 becomes "512B".
            retuVal = Long.toString(bytes) + "B";
        }
        return retuVal;
    }
    public static boolean isSdkAtLeast(int sdkInt) {
        return android.os.Build.VERSION.SDK_INT >= sdkInt;
    }

    public static File getExternalCache(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and getDirSize
        // and deleteFilesOlderThan both treat null as empty.
        File dir = context.getExternalCacheDir();
        return dir;
    }
}
