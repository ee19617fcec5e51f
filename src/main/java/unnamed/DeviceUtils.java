/*
 * The one instance is created when the class loads, and getInstance always returns that same
 * object.
 */
package unnamed;

/**
 * 图片网格适配器的共享加载配置（单例，无状态）
 */
public class DeviceUtils {

    private static final DeviceUtils instance = new DeviceUtils();

    public static DeviceUtils getInstance() {
        return instance;
    }
}
