/*
 * Runs a full-screen capture screen that either records video or takes a still picture, depending
 * on the "takephoto" intent extra. CameraHelper owns the camera and the preview surface and
 * creates the RecordManager, which holds the recorded segments, the video path and the picture
 * path. Gestures on RecordedButton drive the capture: a long press records video (or takes a photo
 * in photo mode), a tap takes a photo, and a release or reaching the maximum length stops
 * recording. A Handler polls recording progress and, once recording finishes, plays the result on
 * a loop. A photo frame is decoded, rotated and saved on a background thread before it is shown.
 * The next button returns the picture path with result 201 or the video path with result 202,
 * while close and back discard the capture and bring the shooting controls back.
 */
package com.talrelix.moneyball.activity.publish;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.view.MyVideoView;
import com.talrelix.moneyball.view.RecordedButton;

import java.util.LinkedList;

import unnamed.CameraHelper;
import unnamed.FrameProcessor;
import unnamed.RecordConfig;
import unnamed.RecordManager;

public class TakeCameraActivity extends BaseActivity implements View.OnClickListener {
    private SurfaceView previewSurface;
    private RecordedButton recordButton;
    private RelativeLayout secondaryBottomBar;
    private CameraHelper cameraHelper;
    private RecordManager recordManager;
    private ImageView nextButton;
    private ImageView closeButton;
    private ImageView changeCameraButton;
    private ImageView backButton;
    private MyVideoView videoView;
    private TextView hintText;
    private LinearLayout bottomBar;
    private ImageView picPreview;
    private OrientationEventListener orientationListener;
    /**
     * Set to false when recording starts and to true on release, on reaching the maximum, or on
     * destroy. The progress polling loop runs only while this is false.
     */
    private boolean recordingStopped;
    /**
     * 30 × 1000 = 30000. It is passed to recordButton.setMax, and the progress values set on the
     * button come from recordManager.getDuration().
     */
    private int maxDuration = 30 * 1000;
    /**
     * Updated only when the device is within 10 degrees of a right angle. Between those zones it
     * keeps its last value.
     */
    private int rotation;  // 记录当前角度，点击拍照时获取当前角度作为图片旋转度数
    /**
     * Set by both tap and long-press photo capture. The next and close buttons use it to choose
     * between handling a picture and handling a video.
     */
    private boolean hasRecorded = false; //是否已拍照
    private boolean takePhotoMode = false;   //是否是拍照模式。

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_take_camera);

        // Runtime permission requests apply only on API 23 and above. Missing permissions are
        // requested together in one call, under the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinkedList<String> missingPermissions = new LinkedList<>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!missingPermissions.isEmpty()) {
                requestPermissions(missingPermissions.toArray(new String[0]),
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }


        // When the extra is absent, the default false puts the screen in video mode.
        takePhotoMode = getIntent().getBooleanExtra("takephoto", false);
        Log.i("TAG", "initData:isFromTakePic " + takePhotoMode);

        // initViews has to run first, because initRecorder hands previewSurface's holder to
        // CameraHelper and setMax needs recordButton.
        initViews();
        initRecorder();
        recordButton.setMax(maxDuration);
        initOrientationListener();


        recordButton.setOnGestureListener(new RecordedButton.OnGestureListener() {
            @Override
            public void onLongPress() {
                // In video mode, the hint and back controls are hidden for the length of the
                // recording. The first progress poll is queued after 100 ms and then repeats
                // itself.
                if (!takePhotoMode) {
                    hintText.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    recordingStopped = false;
                    cameraHelper.startRecord();
                    progressHandler.sendEmptyMessageDelayed(PROGRESS_MESSAGE, 100);
                } else {
                    cameraHelper.takePicture(previewCallback);
                    bottomBar.setVisibility(View.GONE);
                    changeCameraButton.setVisibility(View.GONE);
                    hasRecorded = true;
                }

            }

            @Override
            public void onTap() {
                Log.e("12345678", "123");
                // A tap takes a picture in either mode, so a photo can also be captured in video
                // mode. In that case hasRecorded makes the next button return the picture instead
                // of the video.
                cameraHelper.takePicture(previewCallback);
                bottomBar.setVisibility(View.GONE);
                changeCameraButton.setVisibility(View.GONE);
                hasRecorded = true;
            }

            @Override
            public void onRelease() {
                // recordingStopped is set before anything else so any pending progress message
                // stops polling instead of rescheduling itself.
                recordingStopped = true;
                cameraHelper.stopRecord();
                recordButton.reset();
                onRecordingFinished();
            }

            @Override
            public void onMaxReached() {
                // Same as onRelease, except that the button is reset before recording stops.
                recordingStopped = true;
                recordButton.reset();
                cameraHelper.stopRecord();
                onRecordingFinished();

            }
        });
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        changeCameraButton.setOnClickListener(this);

        Animation bottomAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.bottom_bar_in);
        bottomBar.startAnimation(bottomAnim);

        backButton.setOnClickListener(this);


    }

    /**
     * 初始化录制视频工具
     */
    private void initRecorder() {
        cameraHelper = new CameraHelper(TakeCameraActivity.this);
        recordManager = cameraHelper.createRecordManager(RecordConfig.getDefault());
        cameraHelper.setSurfaceHolder(previewSurface.getHolder());
        cameraHelper.openCamera();
    }

    /**
     * 方向事件监听
     */
    private void initOrientationListener() {
        // Maps the sensor angle to the nearest right angle only inside ±10-degree windows. For
        // example, 85 gives 90, 355 gives 0, and 45 returns early and leaves rotation unchanged.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                if (i == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (i > 350 || i < 10) {
                    rotation = 0;
                } else if (i > 80 && i < 100) {
                    rotation = 90;
                } else if (i > 170 && i < 190) {
                    rotation = 180;
                } else if (i > 260 && i < 280) {
                    rotation = 270;
                } else {
                    return;
                }
                Log.i("TAG", "onOrientationChanged: " + (rotation + 90));
            }
        };
        // On devices without an orientation sensor, rotation keeps its initial value of 0.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * The frame decode, rotation and file write run on a new thread, away from the camera
     * callback. The preview and buttons are updated back on the UI thread once the file has been
     * saved.
     */
    public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] bytes, final Camera camera) {

            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap originBMP = FrameProcessor.decodeFrame(bytes, camera);
                        // rotation is read when this thread runs, so it reflects the angle at that
                        // moment rather than at the moment of the tap.
                        Log.i("TAG", "run: " + rotation);
                        // 按拍照时的角度旋转后保存到图片路径
                        FrameProcessor.saveBitmap(FrameProcessor.rotateBitmap(cameraHelper.getCameraFacing(), originBMP, rotation),
                                recordManager.getPicturePath());


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                picPreview.setVisibility(View.VISIBLE);
                                // The image is loaded from the saved file, so this step depends on
                                // saveBitmap having finished earlier on the same thread.
                                picPreview.setImageURI(Uri.parse(recordManager.getPicturePath()));
                                secondaryBottomBar.setVisibility(View.VISIBLE);
                                Animation nextAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.button_in);
                                Animation cancelAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.button_in1);
                                closeButton.startAnimation(cancelAnim);
                                nextButton.startAnimation(nextAnim);
                            }
                        });
                    }
                }).start();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Hides the shooting controls, then hands off to the Handler's FINISHED_MESSAGE case, which
     * either shows playback or reports a failed merge.
     */
    private void onRecordingFinished() {
        bottomBar.setVisibility(View.GONE);
        changeCameraButton.setVisibility(View.GONE);
        progressHandler.sendEmptyMessage(FINISHED_MESSAGE);

    }

    private void initViews() {
        previewSurface = (SurfaceView) findViewById(R.id.sv_ffmpeg);
        recordButton = (RecordedButton) findViewById(R.id.rb_start);
        videoView = (MyVideoView) findViewById(R.id.vv_play);
        hintText = (TextView) findViewById(R.id.tv_hint);
        secondaryBottomBar = (RelativeLayout) findViewById(R.id.rl_bottom2);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        backButton = (ImageView) findViewById(R.id.iv_back);
        changeCameraButton = (ImageView) findViewById(R.id.iv_change_camera);
        picPreview = (ImageView) findViewById(R.id.iv_pic);
    }

    /**
     * Used for the single combined permission request made in onCreate.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

    @Override
    public void onResume() {
        super.onResume();
        // The camera is resumed and paused together with the activity, which releases it to other
        // apps while this screen is in the background.
        cameraHelper.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraHelper.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks recording as stopped and clears queued messages before the recorder and camera are
        // released, so no progress or finish message touches them afterwards.
        recordingStopped = true;
        progressHandler.removeCallbacksAndMessages(null);
        recordManager.release();
        cameraHelper.release(); //close核心方法
        orientationListener.disable();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only a RESULT_OK result with request code ADVENTURES_MEDIA resets the capture.
                // All other results are ignored.
                case ADVENTURES_MEDIA:
                    resetRecording();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When no segments are counted on the button, back leaves the screen normally. Otherwise
        // the first back press discards the recording and stays on the screen.
        if (recordButton.getSplitCount() == 0) {
            super.onBackPressed();
        } else {
            resetRecording();
        }
    }

    /**
     * Restores the pre-capture controls and stops playback, then clears the video and every
     * segment. The button's progress is then set from whatever duration remains.
     */
    private void resetRecording() {
        videoView.setVisibility(View.GONE);
        videoView.stopPlay();
        changeCameraButton.setVisibility(View.VISIBLE);
        secondaryBottomBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        recordManager.clearVideo();
        // The loop runs over a copy of the segments, so removeSegment calls never change the
        // collection being iterated.
        LinkedList<RecordManager.RecordSegment> recordSegments = new LinkedList<>();
        recordSegments.addAll(recordManager.getSegments());
        for (RecordManager.RecordSegment recordSegment : recordSegments) {
            recordManager.removeSegment(recordSegment, true);
        }
        recordButton.setProgress(recordManager.getDuration());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                animateExitBackAlt();
                break;
            case R.id.iv_next:
                // In photo mode, or after a photo taken in video mode, the picture path is
                // returned under "pic_screenshot" with result 201. A plain video recording returns
                // "video_uri" with result 202.
                if (takePhotoMode) {
                    Intent intent = new Intent();
                    intent.putExtra("pic_screenshot", recordManager.getPicturePath());
                    setResult(201, intent); //图片
                    Log.i("TAG", "onActivityResult121: ");
                    finish();
                } else {
                    if (hasRecorded) {
                        Intent intent = new Intent();
                        intent.putExtra("pic_screenshot", recordManager.getPicturePath());
                        setResult(201, intent);
                        Log.i("TAG", "initData:onClick: " + recordManager.getPicturePath());
                        finish();
                    } else {
                        // The background thread immediately posts back to the UI thread, so the
                        // result is set and the activity finished on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent1 = new Intent();
                                        intent1.putExtra("video_uri", recordManager.getVideoPath());
                                        setResult(202, intent1);
                                        finish();

                                    }
                                });

                            }
                        }).start();

                    }
                }

                break;
            case R.id.iv_close:
                // With no photo taken, close discards the video recording. After a photo, it hides
                // the preview, deletes the saved picture and clears hasRecorded, so the next
                // capture starts fresh.
                if (!hasRecorded) {
                    resetRecording();
                } else {
                    hasRecorded = false;
                    picPreview.setVisibility(View.GONE);
                    changeCameraButton.setVisibility(View.VISIBLE);
                    secondaryBottomBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    recordManager.deletePicture(); //删除拍照的图片
                }
                break;
            case R.id.iv_change_camera:
                cameraHelper.switchCamera();
                break;
            default:
                break;
        }
    }

    /**
     * These are Handler message codes, separate from the 201 and 202 result codes passed to
     * setResult.
     */
    private static final int PROGRESS_MESSAGE = 200;
    private static final int FINISHED_MESSAGE = 201;
    private static final int ADVENTURES_MEDIA = 100;  //视频
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reschedules itself every 30 ms, updating the button from the recorded duration,
                // until recordingStopped becomes true.
                case PROGRESS_MESSAGE:
                    if (!recordingStopped) {
                        recordButton.setProgress(recordManager.getDuration());
                        progressHandler.sendEmptyMessageDelayed(PROGRESS_MESSAGE, 30);
                    }
                    break;
                case FINISHED_MESSAGE:
                    // An empty or null video path is treated as a failed merge, and a toast is
                    // shown instead of playback.
                    if (!TextUtils.isEmpty(recordManager.getVideoPath())) {
                        secondaryBottomBar.setVisibility(View.VISIBLE);
                        Animation nextAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.button_in);
                        Animation cancelAnim = AnimationUtils.loadAnimation(currentActivity, R.anim.button_in1);
                        closeButton.startAnimation(cancelAnim);
                        nextButton.startAnimation(nextAnim);
                        videoView.setVideoPath(recordManager.getVideoPath());
                        // Playback is started from two places: the prepared listener covers a
                        // player that is not ready yet, and the isPrepared check covers one that
                        // already is. Either way the video loops.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                videoView.setLooping(true);
                                videoView.play();
                            }
                        });


                        if (videoView.isPrepared()) {
                            videoView.setLooping(true);
                            videoView.play();
                        }
                        // The view is made visible 400 ms later, which gives playback time to
                        // start before the view is revealed.
                        videoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoView.setVisibility(View.VISIBLE);
                            }
                        }, 400);
                    } else {
                        Toast.makeText(getApplicationContext(), "视频合成失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


}
