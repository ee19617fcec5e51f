/*
 * Records video in segments and joins them. start unlocks the camera and runs a MediaRecorder
 * capped at the time still left. stop ends the segment, locks the camera again, and rebuilds
 * videoPath: a single segment is used as is, and several are joined into a new file. Calls must
 * alternate start then stop, and release frees the recorder at the end. The photo path is kept
 * separately.
 */
package unnamed;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedList;

/**
 * 分段录像：每次长按录一段（MediaRecorder），各段时长累计不超过最长时间，松手后合成为一个视频；
 * 另管理拍照图片的保存路径。由CameraHelper.createRecordManager创建
 */
public class RecordManager {

    /**
     * 录好的一段视频和它的时长（毫秒）
     */
    public static class RecordSegment {
        final String path;
        final int duration;

        RecordSegment(String path, int duration) {
            this.path = path;
            this.duration = duration;
        }
    }

    private final File dir;
    private final RecordConfig config;
    /**
     * Segments are kept in recording order, and merge joins them in this order.
     */
    private final LinkedList<RecordSegment> segments = new LinkedList<>();
    private MediaRecorder recorder;
    private Camera camera;
    private String recordingPath;   // 正在录的一段，没在录时为null
    private long startTime;
    private int limit;              // 本段最多可录的毫秒数
    private int orientationHint;
    private String picturePath;
    private String videoPath;
    private boolean merged;         // videoPath是合成出的文件（不是某一段本身）

    /**
     * picturePath exists from the start, so a photo always has a target file.
     */
    RecordManager(File dir, RecordConfig config) {
        this.dir = dir;
        this.config = config;
        picturePath = newPath("pic_", ".jpg");
    }

    /**
     * Names use the current milliseconds, so two calls with the same prefix in the same
     * millisecond give the same path.
     */
    private String newPath(String prefix, String suffix) {
        return new File(dir, prefix + System.currentTimeMillis() + suffix).getAbsolutePath();
    }

    /**
     * 解锁相机并开始录下一段；已在录或已录满时不做任何事
     */
    void start(Camera camera, Surface surface, Camera.Size size, int orientation) {
        // Example: with maxDuration 30,000 and 30,000 ms already recorded, nothing happens.
        if (recordingPath != null || getDuration() >= config.maxDuration) {
            return;
        }
        // With 12,000 ms recorded, limit is 30,000 - 12,000 = 18,000. setMaxDuration then stops
        // the recorder at that cap.
        limit = config.maxDuration - getDuration();
        // One recorder is reused across segments; reset after each segment returns it to its
        // initial state.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        String path = newPath("seg_", ".mp4");
        // MediaRecorder can only take the camera once it is unlocked. The camera is locked again
        // on failure and in stop.
        camera.unlock();
        try {
            // The setters follow MediaRecorder's required order: sources, then output format, then
            // file, size, rate and encoders, and last prepare and start.
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(path);
            recorder.setVideoSize(size.width, size.height);
            recorder.setVideoFrameRate(config.frameRate);
            recorder.setVideoEncodingBitRate(config.bitRate);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOrientationHint(orientation);
            recorder.setMaxDuration(limit);
            recorder.setPreviewDisplay(surface);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure, the fields below stay untouched, so recordingPath stays null and stop
            // does nothing.
            recorder.reset();
            camera.lock();
            return;
        }
        // These are set only after a successful start, so a non-null recordingPath means the
        // recorder is running.
        this.camera = camera;
        orientationHint = orientation;
        recordingPath = path;
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * 结束当前一段，记下时长，锁回相机，再把所有段合成为getVideoPath()
     */
    void stop() {
        if (recordingPath == null) {
            return;
        }
        // The duration is the time since start, capped at limit. Example: with limit 18,000 and a
        // release after 20,000 ms, the segment counts 18,000 ms, since the recorder stopped
        // itself.
        int duration = (int) Math.min(SystemClock.elapsedRealtime() - startTime, limit);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false; // 时间太短，没有录到数据
        }
        // The recorder is reset and the camera locked whether or not stop succeeded.
        recorder.reset();
        camera.lock();
        if (ok) {
            segments.add(new RecordSegment(recordingPath, duration));
        } else {
            new File(recordingPath).delete();
        }
        recordingPath = null;
        // The previous joined file is dropped before a new result is built. A videoPath that
        // points at a segment is not deleted.
        clearVideo();
        // One segment is used directly with no copy. With none, videoPath stays null.
        if (segments.size() == 1) {
            videoPath = segments.getFirst().path;
        } else if (segments.size() > 1) {
            String out = newPath("video_", ".mp4");
            if (merge(out)) {
                videoPath = out;
                merged = true;
            } else {
                // If joining fails, the partial output is deleted and videoPath stays null.
                new File(out).delete();
            }
        }
    }

    /**
     * 按顺序把各段的音视频样本接到一个MP4里
     */
    private boolean merge(String out) {
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Every segment is written with the orientation of the most recently started one.
            muxer.setOrientationHint(orientationHint);
            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int[] tracks = null;
            long offset = 0;
            for (RecordSegment segment : segments) {
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(segment.path);
                // Tracks come from the first segment only, and the muxer must have all of them
                // before start. Later segments are mapped to these tracks by index.
                if (tracks == null) {
                    tracks = new int[extractor.getTrackCount()];
                    for (int i = 0; i < tracks.length; i++) {
                        tracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
                    }
                    muxer.start();
                }
                // Selecting every track makes readSampleData return samples from all tracks in
                // file order.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    extractor.selectTrack(i);
                }
                long end = offset;
                int size;
                while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                    // Each sample time is shifted by offset so that this segment follows the
                    // previous one.
                    long time = offset + extractor.getSampleTime();
                    info.set(0, size, time, extractor.getSampleFlags());
                    muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                    end = Math.max(end, time);
                    extractor.advance();
                }
                extractor.release();
                // At 30 fps the gap is 1,000,000/30 = 33,333 µs. A segment whose last sample is at
                // 5,000,000 µs puts the next one at 5,033,333.
                offset = end + 1000000L / config.frameRate;
            }
            muxer.stop();
            ok = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // Release is tried in its own block, so a failure there leaves the result of stop
        // unchanged.
        try {
            if (muxer != null) {
                muxer.release();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return ok;
    }

    private int sumDurations() {
        int sum = 0;
        for (RecordSegment segment : segments) {
            sum += segment.duration;
        }
        return sum;
    }

    /**
     * 已录总时长（毫秒），含正在录的一段
     */
    public int getDuration() {
        // Example: 12,000 ms stored plus a live segment capped at 18,000 ms can never go past
        // 30,000.
        int sum = sumDurations();
        if (recordingPath != null) {
            sum += (int) Math.min(SystemClock.elapsedRealtime() - startTime, limit);
        }
        return sum;
    }

    /**
     * This returns the internal list itself, so changes made through it affect getDuration and the
     * next merge.
     */
    public Collection<RecordSegment> getSegments() {
        return segments;
    }

    /**
     * videoPath is not rebuilt here; the next stop rebuilds it from the remaining segments.
     */
    public void removeSegment(RecordSegment segment, boolean deleteFile) {
        segments.remove(segment);
        if (deleteFile) {
            new File(segment.path).delete();
        }
    }

    public String getPicturePath() {
        return picturePath;
    }

    /**
     * 删除拍好的图片，下次拍照换一个新文件名（同名时ImageView不会重新加载）
     */
    public void deletePicture() {
        new File(picturePath).delete();
        picturePath = newPath("pic_", ".jpg");
    }

    /**
     * 合成好的视频路径，没有录到时为null
     */
    public String getVideoPath() {
        return videoPath;
    }

    /**
     * 丢弃合成的视频（各段本身由removeSegment删除）
     */
    public void clearVideo() {
        // Only a joined file is deleted. A single segment's own file is left for removeSegment.
        if (merged) {
            new File(videoPath).delete();
        }
        merged = false;
        videoPath = null;
    }

    /**
     * Once recorder is null, a later start creates a new one.
     */
    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
