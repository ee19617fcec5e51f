/*
 * Static calls launch the system camera or the gallery with request codes 10000 and 20000, which
 * the caller matches in onActivityResult. An instance drives one android.hardware.Camera on a
 * SurfaceHolder, and the preview starts only when the camera is open and the surface exists,
 * whichever comes last. createRecordManager must be called before openCamera, pause, switchCamera
 * or the record calls, because size matching reads config and stopping reads recordManager.
 * cameraId starts at 0 and switchCamera cycles it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 静态方法：调起系统相机拍照（requestCode 10000）、从相册选图（requestCode 20000）；
 * 实例：拍摄页的相机预览、抓帧拍照、切换摄像头和分段录像（android.hardware.Camera + MediaRecorder）
 */
public class CameraHelper {

    private final Activity activity;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private SurfaceHolder surfaceHolder;
    /**
     * Set and cleared by the surface callbacks; openCamera starts the preview only when it is
     * true.
     */
    private boolean surfaceReady;
    private Camera camera;
    private int cameraId;
    private Camera.Size videoSize;
    private RecordConfig config;
    private RecordManager recordManager;

    /**
     * 外部存储可用时才能保存拍照或选取的图片
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 系统相机拍照存到output，7.0起经FileProvider（authority为包名+".fileprovider"）传Uri
     */
    public static void takePhoto(File output, Activity activity) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", output)
                : Uri.fromFile(output);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 10000);
    }

    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 20000);
    }

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    public RecordManager createRecordManager(RecordConfig config) {
        this.config = config;
        // Recordings go to the app's external cache directory.
        recordManager = new RecordManager(activity.getExternalCacheDir(), config);
        return recordManager;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // If the camera opened before the surface existed, the preview starts here.
                surfaceReady = true;
                if (camera != null) {
                    startPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (camera != null) {
                    camera.stopPreview();
                }
            }
        });
    }

    public void openCamera() {
        camera = Camera.open(cameraId);
        Camera.getCameraInfo(cameraId, cameraInfo);
        Camera.Parameters parameters = camera.getParameters();
        // Example with config 1280x720: 1920x1080 scores 640+360=1000, 1280x960 scores 240 and
        // 640x480 scores 880, so 1280x960 is chosen.
        Camera.Size previewSize = closestSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        // A null list means video uses the preview sizes, so the chosen preview size is reused.
        videoSize = videoSizes == null ? previewSize : closestSize(videoSizes);
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
        // getRotation returns 0 to 3 quarter turns, so this gives the screen rotation in degrees.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Front cameras are mirrored, so their angle is reversed. Example at rotation 0: a back
        // camera at 90 gives 90; a front camera at 270 gives 360-270=90.
        camera.setDisplayOrientation(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (cameraInfo.orientation + degrees) % 360) % 360
                : (cameraInfo.orientation - degrees + 360) % 360);
        if (surfaceReady) {
            startPreview();
        }
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        // An empty list throws here; on a tie the earlier size is kept, because only a strictly
        // smaller sum replaces best.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - config.width) + Math.abs(size.height - config.height)
                    < Math.abs(best.width - config.width) + Math.abs(best.height - config.height)) {
                best = size;
            }
        }
        return best;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field lets resume reopen the camera and lets the surface callbacks skip
            // it.
            camera = null;
        }
    }

    /**
     * 在前后摄像头间切换（只有一个摄像头时不变）
     */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            // Recording stops before the camera is released.
            stopRecord();
            closeCamera();
            // With two cameras the id goes 0, 1, 0.
            cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
            openCamera();
        }
    }

    public int getCameraFacing() {
        return cameraInfo.facing;
    }

    /**
     * 拍照：抓取下一帧预览画面交给callback（NV21，见FrameProcessor.decodeFrame）
     */
    public void takePicture(Camera.PreviewCallback callback) {
        // Needs an open camera; only the next preview frame reaches callback.
        camera.setOneShotPreviewCallback(callback);
    }

    public void startRecord() {
        recordManager.start(camera, surfaceHolder.getSurface(), videoSize, cameraInfo.orientation);
    }

    public void stopRecord() {
        recordManager.stop();
    }

    public void pause() {
        stopRecord();
        closeCamera();
    }

    public void resume() {
        if (camera == null) {
            openCamera();
        }
    }

    public void release() {
        // Same as pause: stops recording and releases the camera.
        pause();
    }
}
