package unnamed;

/**
 * 七牛上传token获取回调
 */
public interface TokenCallback {
    void onTokenReceived(String token);
}
