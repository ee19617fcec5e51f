/*
 * Turns a camera preview frame into a photo. decodeFrame decodes the raw NV21 bytes, rotateBitmap
 * turns the bitmap upright (and mirrors it for the front camera), and saveBitmap writes the result
 * as a JPEG file.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 预览帧处理：解码、旋转、保存为JPEG
 */
public class FrameProcessor {

    /**
     * 把NV21格式的预览帧按预览尺寸解码成Bitmap
     */
    public static Bitmap decodeFrame(byte[] data, Camera camera) {
        // The frame must be NV21 and match the preview size currently set, because both width and
        // height come from the live parameters.
        Camera.Size size = camera.getParameters().getPreviewSize();
        YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // BitmapFactory cannot read NV21, so the whole frame is first compressed to a JPEG at
        // quality 100 and then decoded.
        image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * 按相机安装角度和拍照时的设备角度（0/90/180/270）转正，前置摄像头再左右镜像，与预览一致
     */
    public static Bitmap rotateBitmap(int cameraFacing, Bitmap bitmap, int rotation) {
        // The loop stops at the first camera with the requested facing. If no camera matches, info
        // is left holding the last camera's data.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                break;
            }
        }
        boolean front = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Matrix matrix = new Matrix();
        // A back camera mounted at 90 with the device at 90 gives (90+90)%360 = 180. A front
        // camera mounted at 270 with the device at 90 gives (270-90+360)%360 = 180.
        matrix.postRotate(front ? (info.orientation - rotation + 360) % 360 : (info.orientation + rotation) % 360);
        if (front) {
            // Scaling by -1 on x after the rotation mirrors the image left to right.
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        // The stream is closed in every case. A write error is only printed, so the file may end
        // up partial.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
