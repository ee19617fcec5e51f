/*
 * Asks the user to confirm leaving an edit without saving, in a dialog that the back key and
 * outside taps cannot dismiss.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 用途：编辑不保存退出提醒弹框。
 */
public class DiscardDialog {
  public static void showDiscardDialog(final Activity activity) {
    if (activity == null) {
      return;
    }
    new AlertDialog.Builder(activity)
        .setCancelable(false)
        .setTitle("提示")
        .setMessage("是否放弃本次编辑？")
        .setNegativeButton("继续编辑", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Continuing only closes the dialog and leaves the activity open.
            dialog.cancel();
          }
        })
        .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Discarding closes the dialog and then finishes the activity that was passed in,
            // which drops the unsaved edit.
            activity.finish();
          }
        })
        .show();
  }
}
