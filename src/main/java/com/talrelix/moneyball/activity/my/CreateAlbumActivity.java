/*
 * Lets the user create a new album or edit an existing one. It reads any existing id, title, cover
 * and description from the launching intent, fills the form, and keeps the confirm button enabled
 * only while the name field holds non-blank text. Tapping the cover area leads to the camera or
 * the gallery, and each picked image goes through a crop whose output path becomes imageUrl. On
 * confirm the form is checked; when imageUrl differs from the cover passed in, the image is
 * compressed and uploaded first, and the value returned by the upload is sent as imgSrc to the add
 * or update endpoint. The fields hasCover, imageUrl, albumName and albumDesc carry state between
 * the click handler, the activity results and the network callbacks.
 */
package com.talrelix.moneyball.activity.my;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.bean.Special;
import com.talrelix.moneyball.view.SquareRoundRectImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.Button;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.RelativeLayout;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CameraHelper;
import unnamed.ChangeHeadDialog;
import unnamed.DateUtil;
import unnamed.FileUploader;
import unnamed.HttpUtils;
import unnamed.ImageCompressor;
import unnamed.ImagePathResolver;
import com.bumptech.glide.Glide;
import unnamed.KeyboardUtils;
import unnamed.LoadCallback;
import unnamed.LoadingDialogFactory;
import unnamed.PermissionCallback;
import unnamed.PermissionRequest;
import unnamed.ToastUtil;

/**
 * 创建专辑
 */
public class CreateAlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Scrolled down to bottomView whenever the soft keyboard shrinks the visible window, so the
     * inputs are not hidden behind it.
     */
    private ScrollView scrollView;
    private View bottomView;
    private ImageView backButton;
    private SquareRoundRectImageView albumBackground;
    private RelativeLayout backgroundLayout;
    private TextView titleView;
    private LinearLayout hintLayout;
    private EditText albumNameEdit;
    private EditText albumDescEdit;
    private Button confirmButton;
    /**
     * Built lazily on the first tap on the cover area and reused on later taps.
     */
    private ChangeHeadDialog pickerDialog;
    /**
     * True once a cover exists, either passed in through the intent or picked and then cropped;
     * confirm refuses to go on while it is false.
     */
    private boolean hasCover;
    /**
     * Shown once validation on confirm passes; each success and failure callback of the add and
     * update requests dismisses it.
     */
    private Dialog uploadDialog;

    /**
     * Null means create mode. A value switches the title text and makes the confirm path call
     * updateAlbum with this id.
     */
    private String albumId;
    private String albumName;
    private String albumDesc;
    /**
     * Holds either the cover value received through the intent or a local file path of a picked or
     * cropped image. While it is empty, the requests leave out the imgSrc parameter.
     */
    private String imageUrl = "";
    private File cameraFile;

    private String specialTitle;
    /**
     * The cover passed in through the intent. Confirm compares it with imageUrl to decide whether
     * a new image must be uploaded first.
     */
    private String specialImage;
    private String specialDesc;

    /**
     * Filled by loadSpecialList. It is cleared before each successful refill.
     */
    private List<Special> specialList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_album);
        // Extras must be read before fillViews, which copies them into the views.
        readIntentExtras();
        initViews();
        fillViews();
        // Runs after fillViews so that a prefilled title enables the button at once. The text
        // watchers are only attached afterwards, in setListeners, so they do not fire for that
        // prefill.
        updateConfirmButton();
        setListeners();
    }

    /*
    获取Intent传进来的参数
     */
    private void readIntentExtras() {
        // Missing extras stay null, and fillViews skips each null one.
        Intent intent = getIntent();
        albumId = intent.getStringExtra("id");
        specialTitle = intent.getStringExtra("SPECIAL_TITLE");
        specialImage = intent.getStringExtra("SPECIAL_IMAGE_SRC");
        specialDesc = intent.getStringExtra("SPECIAL_DESC");
        // Starts an asynchronous request; the list fills in later, when the response arrives.
        loadSpecialList();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        backButton = (ImageView) findViewById(R.id.img_back);
        albumBackground = (SquareRoundRectImageView) findViewById(R.id.img_album_background);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_background);
        titleView = (TextView) findViewById(R.id.tv_title);
        hintLayout = (LinearLayout) findViewById(R.id.ll_hint);
        albumNameEdit = (EditText) findViewById(R.id.et_album_name);
        albumDescEdit = (EditText) findViewById(R.id.et_album_describe);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        bottomView=findViewById(R.id.viewBottom);
        KeyboardUtils.hideKeyboard(this);
        // Compares the root view height with the bottom of the visible frame. For example, 1920 -
        // 1100 = 820 > 0 means something covers the lower part of the window. With nothing
        // covering it, r.bottom equals the height, and the difference of 0 does nothing.
        albumNameEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                // keyboard is covering part of the window, scroll down to the bottom view
                if (heightDifference > 0) {
                    // Delays the scroll by 100 ms so that it runs after the current layout pass
                    // has finished.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, bottomView.getTop());
                        }
                    }, 100);
                }
            }
        });
        // Created once here and reused for every submit.
        uploadDialog = LoadingDialogFactory.createLoadingDialog(CreateAlbumActivity.this, "上传中");
    }

    /*
    对页面控件填充数据(专辑背景，专辑名字，专辑描述，设置标题)
     */
    private void fillViews() {
        // A cover value starting with "http" is loaded as given. Any other value is treated as a
        // relative path and prefixed with the fixed image host.
        if (specialImage != null) {
            hasCover = true;
            // Copying the same string into imageUrl lets a later confirm see the two as equal, so
            // it skips the upload when no new picture was chosen.
            imageUrl = specialImage;
            if (specialImage.startsWith("http")) {
                Glide.with(currentActivity).load(specialImage).into(albumBackground);
            } else {
                Glide.with(currentActivity).load("http://image.app.example/" + specialImage).into(albumBackground);
            }
            if (hintLayout.getVisibility() == View.VISIBLE) {
                hintLayout.setVisibility(View.GONE);
            }
        }
        // Only the title text differs between create and edit modes; the same form serves both.
        if (albumId != null) titleView.setText(R.string.edit_album);
        if (specialTitle != null) albumNameEdit.setText(specialTitle);
        if (specialDesc != null) albumDescEdit.setText(specialDesc);
    }

    private void loadSpecialList() {
        try {
            // The GET request asks for page=0 and size=0. On response code 200, the JSON string
            // under data.list is parsed with gson into Special objects.
            HttpUtils.getWithAuth("http://app.example/moneyball/admin/special/listCreateSpecial?page=0&&size=0", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:initCreateSpecialList " + response);
                    if (200 == response.optInt("code")) {
                        // Clearing before addAll keeps a repeated load from duplicating entries.
                        if (specialList.size() != 0) {
                            specialList.clear();
                        }
                        JSONObject data = response.optJSONObject("data");
                        String list = data.optString("list");
                        specialList.addAll(gson.<List<Special>>fromJson(list, (new TypeToken<List<Special>>() {
                        }).getType()));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims before checking, so a name of only spaces counts as empty and leaves the button grey
     * and disabled. A single letter such as "a" turns it yellow and enabled.
     */
    private void updateConfirmButton() {
        if (albumNameEdit.getText().toString().trim().length() == 0) {
            confirmButton.setTextColor(Color.parseColor("#AAB0B6"));
            confirmButton.setBackgroundColor(Color.parseColor("#F8F8F8"));
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setTextColor(Color.WHITE);
            confirmButton.setBackgroundColor(Color.parseColor("#FFC311"));
            confirmButton.setEnabled(true);
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        albumNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        // The description watcher also recomputes the button, although the button's state depends
        // only on the name field.
        albumDescEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Finishes first and then applies the exit transition for this screen.
                finish();
                animateExitBack();
                break;
            case R.id.rl_background:
                if (pickerDialog == null) {
                    // The dialog reports 1 or 2. Choice 1 goes through openImagePicker, which asks
                    // for permissions before taking a photo. Choice 2 opens the gallery if
                    // CameraHelper reports it available. Any other value is ignored.
                    pickerDialog = new ChangeHeadDialog(currentActivity, new ChangeHeadDialog.HeadListener() {
                        @Override
                        public void onSelected(Object object) {
                            int select = (int) object;
                            if (select == 1) {
                                openImagePicker();
                            } else if (select == 2) {
                                if (CameraHelper.isAvailable())
                                    CameraHelper.openAlbum(currentActivity);
                            }
                        }
                    });
                    pickerDialog.setHeadText("选择照片");
                }
                pickerDialog.show();
                break;
            case R.id.btn_confirm:
                // The trimmed values are stored in fields rather than locals because the callback
                // in uploadCoverAndSave reads them after the upload finishes.
                albumName = albumNameEdit.getText().toString().trim();
                albumDesc = albumDescEdit.getText().toString().trim();
                // The checks run in this order: empty name, no cover, name longer than 25,
                // description longer than 50. Lengths count UTF-16 chars, so a 26-char name is
                // rejected here even though the button is enabled.
                if (albumName.length() == 0) {
                    ToastUtil.showToast("请完善专辑的基本信息");
                    return;
                }else {
                    if (!hasCover) {
                        ToastUtil.showToast("请上传封面");
                        return;
                    }
                    if (albumName.length() > 25) {
                        ToastUtil.showToast("名称不能超过25个字符");
                        return;
                    }
                    if (albumDesc.length() > 50) {
                        ToastUtil.showToast("描述不能超过50个字符");
                        return;
                    }
                    // The loading dialog only appears after every check has passed, so a rejected
                    // submit never leaves it open.
                    uploadDialog.show();
                    if (!hasCover) {
                        if (albumId == null)
                            createAlbum(albumName, imageUrl, albumDesc);
                        else updateAlbum(albumId, albumName, imageUrl, albumDesc);
                    } else {
                        // An unchanged cover still equals the string passed in, so editing only
                        // the text sends an update with the existing value. A differing value is a
                        // local path from the picker or crop and must be uploaded first.
                        if (!imageUrl.equals(specialImage)) {
                            uploadCoverAndSave(imageUrl);
                        } else {
                            updateAlbum(albumId, albumName, imageUrl, albumDesc);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sends a multipart POST with title and desc, plus imgSrc when it is non-empty. Code 200 shows
     * a success toast and closes the screen. Codes 1034 and 1050 show their own toasts. Any other
     * code only closes the loading dialog, leaving the form open for another try.
     */
    private void createAlbum(final String title, final String imgSrc, final String desc) {
        try {
            RequestParams params = new RequestParams();
            params.put("title", title);
            if (!imgSrc.equals("")) params.put("imgSrc", imgSrc);
            params.put("desc", desc);
            HttpUtils.postMultipart("http://app.example/moneyball/admin/special/add", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG11111", "onSuccess: " + response);
                    Log.i("TAG11111", "onSuccess: " + title + "  " + imgSrc + " " + desc);
                    if (200 == response.optInt("code")) {
                        ToastUtil.showToast("创建专辑成功");
                        finish();
                        animateExitBack();
                    } else if (1034 == response.optInt("code")) {
                        ToastUtil.showToast("红牌限制使用");
                    } else if (1050 == response.optInt("code")) {
                        ToastUtil.showToast("专辑名称重复");
                    }
                    uploadDialog.dismiss();
                }

                // The three onFailure overloads match the JSON object, JSON array and plain-text
                // error bodies the library can deliver. Each one shows the same toast and closes
                // the dialog.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                    uploadDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                    uploadDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                    uploadDialog.dismiss();
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like createAlbum but also sends id, and it shows a generic failure toast for any code
     * it does not handle.
     */
    private void updateAlbum(final String id, final String title, final String imgSrc, final String desc) {
        try {
            RequestParams params = new RequestParams();
            params.put("title", title);
            params.put("id", id);
            if (!imgSrc.equals("")) params.put("imgSrc", imgSrc);
            params.put("desc", desc);
            HttpUtils.postMultipart("http://app.example/moneyball/admin/special/update", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess: " + response);
                    if (200 == response.optInt("code")) {
                        ToastUtil.showToast("修改成功，请等待审核");
                        Log.i("TAG", "!!onSuccess: " + title + " " + imgSrc + " " + desc);
                        // Returns the saved values under the same extra keys that readIntentExtras
                        // reads, so the caller can refresh its view of the album, or reopen this
                        // screen with them.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("SPECIAL_TITLE", title).putExtra("SPECIAL_IMAGE_SRC", imgSrc).putExtra("SPECIAL_DESC", desc));
                        finish();
                        animateExitBack();
                    } else if (1034 == response.optInt("code")) {
                        ToastUtil.showToast("红牌限制使用");
                    } else if (1050 == response.optInt("code")) {
                        ToastUtil.showToast("专辑名称重复");
                    } else {
                        ToastUtil.showToast("更新失败");
                    }
                    uploadDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                    uploadDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                    uploadDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                    uploadDialog.dismiss();
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadCoverAndSave(String url) {
        // Compresses the local image first and uploads the compressed file rather than the
        // original path.
        String localPath = ImageCompressor.with(currentActivity).load(new File(url)).getAbsolutePath();
        // The remote name is a day folder plus a generated request id, shaped like
        // <yyyyMMdd>/<request id>.png. The id keeps two uploads on the same day apart.
        String remotePath = DateFormat.format("yyyyMMdd", System.currentTimeMillis()) + "/" + DateUtil.generateRequestId() + ".png";
        FileUploader.uploadFile(localPath, remotePath, new LoadCallback() {
            @Override
            public void onStart() {
                uploadDialog.dismiss();
                ToastUtil.showToast("图片上传失败");
            }

            // The string given to onFinish becomes imgSrc. albumId then picks create or update,
            // which reads the name and description stored at confirm time.
            @Override
            public void onFinish(String msg) {
                if (albumId == null)
                    createAlbum(albumName, msg, albumDesc);
                else updateAlbum(albumId, albumName, msg, albumDesc);
            }
        }, "image");
    }

    // 申请权限后拍照
    private void openImagePicker() {
        // Asks for camera, read-storage and write-storage permissions together. The callback
        // receives one Boolean for the whole set.
        new PermissionRequest(CreateAlbumActivity.this).permissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new PermissionCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean granted) {
                        if (granted) {
                            // The target file sits at a fixed directory and name from
                            // GoldenBallApplication, so each new photo reuses the same file. If
                            // the camera is unavailable, nothing happens.
                            if (CameraHelper.isAvailable())
                                CameraHelper.takePhoto(cameraFile = new File(GoldenBallApplication.externalDir, GoldenBallApplication.cameraFileName), currentActivity);
                        } else {
                            ToastUtil.showToast("权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用");
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 10000 reads the photo from cameraFile. When the result intent carries
            // no extras, the field is rebuilt from the same fixed directory and name used in
            // openImagePicker, so the path is known even when this instance never set it.
            case 10000:
                if (resultCode == RESULT_OK) {
                    if (data == null || data.getExtras() == null) {
                        cameraFile = new File(GoldenBallApplication.externalDir, GoldenBallApplication.cameraFileName);
                    }
                    imageUrl = cameraFile.getAbsolutePath();
                    // Every camera or gallery image goes through the crop step. Its result arrives
                    // under UCrop.REQUEST_CROP.
                    startCrop(imageUrl, UCrop.REQUEST_CROP);
                }
                break;
            // Request code 20000 resolves the returned content URI to a file path through
            // MediaStore. Any exception from that lookup, such as an empty query result, is caught
            // and shown as a read-failure toast.
            case 20000:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Uri pic = data.getData();
                        imageUrl = getRealPathFromUri(pic);
                        startCrop(imageUrl, UCrop.REQUEST_CROP);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("图片读取失败");
                    }
                }
                break;
            // Request code 500 takes a ready image reference from the IMG_URL extra and shows it
            // without cropping. The cover only counts as set when that extra is present.
            case 500:
                if (resultCode == RESULT_OK) {
                    imageUrl = data.getStringExtra("IMG_URL");
                    if (imageUrl != null) {
                        Glide.with(currentActivity).load(imageUrl).into(albumBackground);
                        if (hintLayout.getVisibility() == View.VISIBLE) {
                            hintLayout.setVisibility(View.GONE);
                        }
                        hasCover = true;
                    }
                }
                break;
            // The cropped output is shown by URI, but imageUrl keeps its resolved file path,
            // because uploadCoverAndSave needs a File to compress.
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK && data != null) {
                    Uri resultUri = UCrop.getOutput(data);
                    imageUrl = ImagePathResolver.getPath(this, resultUri);
                    Glide.with(CreateAlbumActivity.this).load(resultUri).into(albumBackground);
                    hasCover = true;
                    if (hintLayout.getVisibility() == View.VISIBLE) {
                        hintLayout.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void startCrop(String path, int requestCode) {
        Uri sourceUri = Uri.fromFile(new File(path));
        // The destination is named by the current time to the second, in the app cache directory,
        // with a .jpg extension.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long datetime = System.currentTimeMillis();
        String result = formatter.format(new Date(datetime));
        File destinationFile = new File(getCacheDir(), result + ".jpg");
        Uri destinationUri = Uri.fromFile(destinationFile);
        // A 10:10 ratio starts the crop box as a square. Enabling free-style crop then lets the
        // user drag it to other shapes.
        UCrop crop = UCrop.of(sourceUri, destinationUri).withAspectRatio(10.0F, 10.0F);
        UCrop.Options cropOptions = new UCrop.Options();
        cropOptions.setFreeStyleCropEnabled(true);
        cropOptions.setStatusBarColor(getResources().getColor(R.color.bg_yellow));
        cropOptions.setToolbarColor(getResources().getColor(R.color.bg_yellow));
        cropOptions.setActiveWidgetColor(getResources().getColor(R.color.bg_yellow));
        // Quality 100 keeps the crop output at full quality; the later compression step reduces
        // its size before upload.
        cropOptions.setCompressionQuality(100);
        crop.withOptions(cropOptions);
        crop.start(CreateAlbumActivity.this, requestCode);
    }

    private String getRealPathFromUri(Uri contentUri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Reads the DATA column, which holds a file path, from the first row the URI returns.
        Cursor cursor = managedQuery(contentUri, filePathColumn, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // On an empty result moveToFirst returns false and the following getString throws. The
        // caller catches that.
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Only delegates to the superclass; this screen holds no resources of its own to release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
