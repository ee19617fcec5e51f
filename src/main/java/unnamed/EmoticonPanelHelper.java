/*
 * Switches a screen's input area between the soft keyboard and an emoticon panel of the same
 * height, inside one container holding the text field, buttons and panel. The keyboard height is
 * worked out from the window's visible frame and stored in shared preferences under
 * SoftKeyboardHeight, so the panel can open at that height even while the keyboard is closed. Each
 * swap runs lockPanelHeight, then hidePanel or showPanel, then restorePanelWeight, which freezes
 * the weighted toggleButton area during the swap. If no height is stored at setup, the keyboard
 * opens and is measured after two 200 ms delays.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 表情面板与软键盘切换辅助类
 */
public class EmoticonPanelHelper {

  private View containerView;
  private Activity activity;
  private EditText editText;
  private InputMethodManager inputMethodManager;
  /**
   * This field is static, so every instance shares the preferences object most recently opened in
   * setup.
   */
  public static SharedPreferences prefs;
  private View emoticonPanel;
  private View toggleButton;
  private Handler handler;
  private PanelVisibilityListener listener;

  /**
   * @param containerView    外层容器
   * @param activity         宿主activity
   * @param editText         输入框
   * @param showKeyboardView 切换成键盘按钮
   * @param emoticonPanel    表情面板
   * @param showPanelView    切换成表情面板的按钮
   * @param toggleButton     点此收起键盘或表情
   */
  public EmoticonPanelHelper(View containerView, Activity activity, EditText editText, View showKeyboardView, View emoticonPanel, View showPanelView, View toggleButton) {
    setup(containerView, activity, editText, showKeyboardView, emoticonPanel, showPanelView, toggleButton);
  }

  private void setup(final View containerView, final Activity activity, final EditText editText, View showKeyboardView, final View emoticonPanel, View showPanelView, View toggleButton) {
    this.activity = activity;
    this.editText = editText;
    this.emoticonPanel = emoticonPanel;
    this.containerView = containerView;
    this.toggleButton = toggleButton;

    // Returns false so the EditText still handles the touch itself for focus, cursor and keyboard.
    // Tapping the field while the panel is open swaps the panel for the keyboard.
    this.editText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        containerView.setVisibility(View.VISIBLE);
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (emoticonPanel.isShown()) {
            lockPanelHeight();
            hidePanel(true);
            restorePanelWeight();
          }
        }
        return false;
      }
    });
    // A touch that reaches the container itself closes the keyboard and the panel and discards the
    // typed text. Returning true consumes the event.
    containerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        v.setVisibility(View.GONE);
        emoticonPanel.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(activity);
        editText.setText("");
        return true;
      }
    });
    this.toggleButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          // Hides whichever input is open, checking the panel first, without opening the keyboard
          // in its place.
          if (emoticonPanel.isShown()) {
            hidePanel(false);
          } else if (isKeyboardShown()) {
            hideKeyboard();
          }
        }
        return false;
      }
    });

    showPanelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // There are three cases: an open panel goes back to the keyboard, an open keyboard is
        // swapped for the panel with the height lock, and when neither is open the panel is simply
        // shown.
        if (emoticonPanel.isShown()) {
          lockPanelHeight();
          hidePanel(true);
          restorePanelWeight();
        } else if (isKeyboardShown()) {
          lockPanelHeight();
          showPanel();
          restorePanelWeight();
        } else {
          showPanel();
        }
      }
    });
    showKeyboardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (emoticonPanel.isShown()) {
          lockPanelHeight();
          hidePanel(true);
          restorePanelWeight();
        } else {
          // A synthetic ACTION_UP sent to editText goes through its touch listener and its own tap
          // handling, as a real tap on the field would.
          MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, editText.getLeft() + 5, editText.getTop() + 5, 0);
          editText.dispatchTouchEvent(event);
        }
      }
    });

    inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // This must come before showKeyboardLater, which reads prefs and posts to handler.
    prefs = this.activity.getSharedPreferences("EmojiKeyboard", Context.MODE_PRIVATE);
    handler = new Handler();

    showKeyboardLater();
  }

  /**
   * Runs only when no height has been stored yet. It opens the keyboard after 200 ms, and
   * showKeyboard(true) measures it 200 ms after that.
   */
  private void showKeyboardLater() {
    if (!prefs.contains("SoftKeyboardHeight")) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          showKeyboard(true);
        }
      }, 200);
    }
  }

  protected void hidePanel(boolean showKeyboard) {
    // Does nothing when the panel is already hidden, so the listener is only told about real
    // changes.
    if (emoticonPanel.isShown()) {
      emoticonPanel.setVisibility(View.GONE);
      if (showKeyboard) {
        showKeyboard(false);
      }
      if (listener != null) {
        listener.onPanelHidden();
      }
    }
  }

  private void showKeyboard(boolean measureHeight) {
    editText.requestFocus();
    inputMethodManager.showSoftInput(editText, 0);
    if (measureHeight) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          measureKeyboardHeight();
        }
      }, 200);
    }
  }

  private int measureKeyboardHeight() {
    Rect r = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
    int visibleHeight = r.bottom - r.top;
    int screenHeight = getScreenHeight(activity);
    // Example: screen height 1920, visible frame 1000 and status bar 60 give 1920-1000-60 = 860.
    // With the keyboard closed, a visible frame of 1860 gives 0.
    int keyboardHeight = screenHeight - visibleHeight - getStatusBarHeight(activity);

    Log.e("TAG-di", "" + visibleHeight);
    Log.e("TAG-av", "" + screenHeight);
    Log.e("TAG-so", "" + keyboardHeight);

    // Zero means no keyboard, so only a nonzero height replaces the stored one.
    if (keyboardHeight != 0) {
      prefs.edit().putInt("SoftKeyboardHeight", keyboardHeight).apply();
    }
    return keyboardHeight;
  }

  /**
   * 获取屏幕高度
   */
  public int getScreenHeight(Activity activity) {
    DisplayMetrics outMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    return outMetrics.heightPixels;
  }

  /**
   * 获取状态栏高度
   */
  public int getStatusBarHeight(Activity activity) {
    return ScreenUtil.getStatusBarHeight(activity);
  }

  //固定切换区域当前高度
  protected void lockPanelHeight() {
    // The cast requires toggleButton to sit in a LinearLayout. A fixed height with weight 0 stops
    // the area from resizing while the keyboard or panel changes, and the edited params apply at
    // the next layout.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toggleButton.getLayoutParams();

    params.height = toggleButton.getHeight();
    params.weight = 0;
  }

  protected void restorePanelWeight() {
    // The 200 ms delay lets the keyboard or panel change settle before the area gets weight 1
    // again. setLayoutParams triggers the relayout.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
            toggleButton.getLayoutParams();
        params.weight = 1;
        toggleButton.setLayoutParams(params);
      }
    }, 200);
  }

  private int getSavedKeyboardHeight() {
    // 654 is used when no height has been measured yet.
    return prefs.getInt("SoftKeyboardHeight", 654);
  }

  private boolean isKeyboardShown() {
    // Measuring also stores any nonzero height, so each check refreshes the saved value.
    return measureKeyboardHeight() != 0;
  }

  private void hideKeyboard() {
    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  private void showPanel() {
    containerView.setVisibility(View.VISIBLE);
    int keyboardHeight = measureKeyboardHeight();
    // With the keyboard open, the panel takes its measured height and the keyboard is closed so
    // the panel appears in its place. Otherwise the stored or default height is used.
    if (keyboardHeight == 0) {
      keyboardHeight = getSavedKeyboardHeight();
    } else {
      hideKeyboard();
    }
    ViewGroup.LayoutParams params = emoticonPanel.getLayoutParams();
    // The height is set before the panel becomes visible, so its first layout already uses it.
    params.height = keyboardHeight;
    emoticonPanel.setVisibility(View.VISIBLE);
    if (listener != null) {
      listener.onPanelShown();
    }
  }

  public void setEmoticonPanelVisibilityChangeListener(PanelVisibilityListener listener) {
    this.listener = listener;
  }

  /**
   * 面板可见变化监听
   */
  public interface PanelVisibilityListener {
    /**
     * 表情面板显示
     */
    void onPanelShown();

    /**
     * 表情面板隐藏
     */
    void onPanelHidden();
  }
}
