/*
 * Runs an editor screen that shows a vertical list of Edit items through EditAdapter inside a
 * scroll view, with a control for adding an image. Tapping that control opens the media picker for
 * a single item, and each file it returns is uploaded through FileUploader while a loading dialog
 * is shown. Callbacks from the adapter remove deleted items from the shared edits list and record
 * which EditText has focus and at what position. When an upload completes, its callback uses that
 * focused position to choose which adapter positions to notify as inserted.
 */
package com.talrelix.moneyball.activity.publish;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.adapter.EditAdapter;
import com.talrelix.moneyball.bean.Edit;
import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;
import unnamed.FileUploader;
import unnamed.LoadCallback;
import unnamed.LoadingDialogFactory;
import unnamed.ToastUtil;

public class EditNewActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private EditAdapter adapter;
    /**
     * The adapter is given this same list instance, so removing an entry here must be followed by
     * a notify call for the RecyclerView to match it.
     */
    private List<Edit> edits = new ArrayList<>();
    private RelativeLayout chooseImgLayout;
    private NestedScrollView scrollView;
    private EditText focusedEditText;
    /**
     * -1 means no item has reported focus yet. The upload callback checks for this value to pick
     * its fallback positions.
     */
    private int focusedPosition = -1;
    private Dialog uploadDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_new);
        initViews();
        setListeners();
    }

    private void initViews() {
        uploadDialog = LoadingDialogFactory.createLoadingDialog(this, "上传中...");
        chooseImgLayout = (RelativeLayout) findViewById(R.id.rl_choose_img);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        //recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Turning off nested scrolling lets the outer NestedScrollView handle scrolling, so the
        // list scrolls together with the rest of the page.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        adapter = new EditAdapter(edits, this);
        recyclerView.setAdapter(adapter);
    }

    private void setListeners() {
        chooseImgLayout.setOnClickListener(this);
        adapter.setEditListener(new EditAdapter.EditActionListener() {
            @Override
            public void onItemDeleted(int pos) {
                // The entry is removed from the list before notifyItemRemoved, so the adapter sees
                // the new size when it rebinds.
                edits.remove(pos);
                adapter.notifyItemRemoved(pos);
            }

            @Override
            public void onItemFocused(EditText editText, int position) {
                // Only the most recent focus is kept, and it is never reset to null or -1 here, so
                // an upload uses the last EditText that was focused even if that item has since
                // been deleted.
                focusedEditText = editText;
                focusedPosition = position;
            }

            @Override
            public void onItemTextChanged(Editable s, int position) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //选择图片
            case R.id.rl_choose_img:
                startPicker(0);
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 and type 1 each set a select mode and a limit of one item. Any other type sets only
     * the size limit.
     */
    private void startPicker(int type) {
        Intent intent = new Intent(EditNewActivity.this, PickerActivity.class);
        if (type == 0) {
            //类型
            intent.putExtra("select_mode", 100);
            intent.putExtra("max_select_count", 1);    //最大选择数量
        } else if (type == 1) {
            intent.putExtra("select_mode", 102);
            intent.putExtra("max_select_count", 1);  //最大选择数量
        }
        // 180 × 1024 × 1024 = 188743680 bytes.
        intent.putExtra("max_select_size", 188743680L); //最大选择大小 180M
        startActivityForResult(intent, 200);
    }

    /**
     * Holds the most recent picker selection. It is replaced on each accepted result.
     */
    ArrayList<Media> selectedMedia;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 200 paired with result code 19901026 is handled. Any other combination,
        // including a cancelled picker, is ignored.
        if (requestCode == 200 && resultCode == 19901026) {
            selectedMedia = data.getParcelableArrayListExtra("select_result");
            Log.i("select", "select.size" + selectedMedia.size());

            // Each selected file starts its own upload, and each upload shows the same shared
            // dialog.
            for (Media s : selectedMedia) {
                Log.i("media", s.path);
                uploadImage(s.path);
                Log.e("media", "s:" + s.size);
            }
        }
    }

    /**
     * The remote name is a folder named after the current date in yyyyMMdd form, then a generated
     * request id, then ".png". The extension is ".png" whatever the picked file's type.
     */
    private void uploadImage(String filename) {
        uploadDialog.show();
        FileUploader.uploadFile(filename,
                String.valueOf(DateFormat.format("yyyyMMdd", System.currentTimeMillis())) + "/" + DateUtil.generateRequestId() + ".png",
                new LoadCallback() {
                    @Override
                    public void onFinish(String result) {
                        if (focusedEditText != null) {
                            // The selection index comes from the untrimmed text but is applied to
                            // the trimmed copy. The substrings are only logged and the EditText is
                            // left unchanged.
                            int selectionStart = focusedEditText.getSelectionStart();
                            String originText = focusedEditText.getText().toString().trim();
                            if (focusedEditText.getText().toString().trim().length() > selectionStart) {
                                Log.i("TAG", "onFocusChange: " + originText.substring(0, selectionStart));
                                Log.i("TAG", "onFocusChange: " + originText.substring(selectionStart, originText.length()));
                            }
                        }
                        // With no focused item, the three positions at the end of the list are
                        // notified. For a 5-item list these are 3, 4 and 5. Otherwise the focused
                        // position and the two after it are notified, so position 2 gives 2, 3 and
                        // 4.
                        if (focusedPosition == -1) {
                            adapter.notifyItemInserted(edits.size() - 2);
                            adapter.notifyItemInserted(edits.size() - 1);
                            adapter.notifyItemInserted(edits.size());
                        } else {
                            adapter.notifyItemInserted(focusedPosition);
                            adapter.notifyItemInserted(focusedPosition + 1);
                            adapter.notifyItemInserted(focusedPosition + 2);
                        }
                        uploadDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        uploadDialog.dismiss();
                        ToastUtil.showToast("上传失败");
                    }
                }, "image");
    }
}
