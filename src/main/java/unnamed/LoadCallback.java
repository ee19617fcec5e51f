package unnamed;

/**
 * Upload result: onStart() when the upload fails, onFinish(key) with the uploaded key when it succeeds.
 */
public interface LoadCallback {
    void onStart();
    void onFinish(String path);
}
