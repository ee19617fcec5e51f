/*
 * Converts dp to pixels and reads the screen width from the display metrics of
 * GoldenBallApplication.appContext, which must be set before either method is called.
 */
package unnamed;

import android.util.TypedValue;

import com.talrelix.moneyball.GoldenBallApplication;

public class DimensionUtil {

    /**
     * 将dp转为px
     */
    public static int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                GoldenBallApplication.appContext.getResources().getDisplayMetrics());
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        return GoldenBallApplication.appContext.getResources().getDisplayMetrics().widthPixels;
    }

}
