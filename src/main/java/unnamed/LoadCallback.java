package unnamed;

/**
 * Has a start hook with no arguments and a finish hook that takes a path string.
 */
public interface LoadCallback {
    void onStart();
    void onFinish(String path);
}
