/*
 * Immutable recording settings that RecordManager reads when it starts and merges segments.
 */
package unnamed;

/**
 * 视频录制参数：期望的画面尺寸（按相机横向）、码率、帧率和最长录制时间
 */
public class RecordConfig {

    final int width;
    final int height;
    final int bitRate;
    final int frameRate;
    final int maxDuration;

    private RecordConfig(int width, int height, int bitRate, int frameRate, int maxDuration) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.maxDuration = maxDuration;
    }

    /**
     * 720p、3Mbps、30帧、最长30秒
     */
    public static RecordConfig getDefault() {
        // Bit rate 3×1024×1024 = 3,145,728 bits per second; maximum duration 30×1000 = 30,000 ms.
        return new RecordConfig(1280, 720, 3 * 1024 * 1024, 30, 30 * 1000);
    }
}
