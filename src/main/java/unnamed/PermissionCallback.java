/*
 * A single callback that receives the result; PermissionRequest uses it with Boolean.
 */
package unnamed;

/**
 * 权限申请结果回调
 */
public interface PermissionCallback<T> {
    void onResult(T result);
}
