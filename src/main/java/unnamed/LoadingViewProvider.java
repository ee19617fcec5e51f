/*
 * Supplies the image viewer's loading indicator as a centered, wrap-content ImageView, and keeps a
 * single delayed task on a Handler. showLoading cancels any task still pending and schedules a new
 * one 500 ms later. hideLoading cancels that task and forgets it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrelix.moneyball.view.imagewatcher.ImageWatcher;

public class LoadingViewProvider implements ImageWatcher.LoadingUIProvider {

    private Runnable pendingHide;
    /**
     * -2 is WRAP_CONTENT in both directions. This one params object is shared by every view that
     * createView makes.
     */
    private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
    private final Handler handler = new Handler();

    @Override
    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }


    @Override
    public void showLoading(View loadingView) {
        if (pendingHide != null) {
            handler.removeCallbacks(pendingHide);
        }

        pendingHide = new Runnable() {
            @Override
            public void run() {
            }
        };
        handler.postDelayed(pendingHide, 500);
    }

    @Override
    public void hideLoading(View loadingView) {
        if (pendingHide != null) {
            handler.removeCallbacks(pendingHide);
        }
        pendingHide = null;
    }
}
