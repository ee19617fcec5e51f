/*
 * Reuses one Toast, created when the class loads, so each new message replaces the text already
 * shown.
 */
package unnamed;

import android.widget.Toast;

import com.talrelix.moneyball.GoldenBallApplication;

/**
 * 统一的Toast处理工具，阻止弹出多个Toast
 */
public class ToastUtil {

	private static Toast toast = Toast.makeText(
			GoldenBallApplication.instance, "", Toast.LENGTH_SHORT);

	/**
	 * 必须在UI线程使用
	 */
	public static void showToast(String msg) {
		toast.setText(msg);
		toast.show();
	}
}
