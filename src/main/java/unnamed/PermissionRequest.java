/*
 * Builds a permission request. permissions(...) must be called before request(...), which checks
 * each permission and, if needed, asks through a fragment and reports the combined result once.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限申请：全部已授予时直接回调true，否则经一个无界面的Fragment申请，全部授予才回调true
 */
public class PermissionRequest {

    private final FragmentActivity activity;
    private String[] permissions;

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(PermissionCallback<Boolean> callback) {
        boolean granted = true;
        // The &= keeps granted true only if every check passes. An empty array leaves it true, so
        // the callback fires at once.
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onResult(true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        // commitNow attaches the fragment immediately, so requestPermissions on the next line runs
        // on an attached fragment.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        // The request code 1 is not checked when the result comes back.
        fragment.requestPermissions(permissions, 1);
    }

    /**
     * The callback field is set by request before the fragment is added.
     */
    public static class RequestFragment extends Fragment {
        private PermissionCallback<Boolean> callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array, which happens when the request is interrupted, counts as
            // denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment removes itself before reporting. Allowing state loss lets the removal
            // go through even after the activity has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onResult(granted);
        }
    }
}
