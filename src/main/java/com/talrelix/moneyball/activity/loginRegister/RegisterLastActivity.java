/*
 * Collects the last registration details (an avatar, a nickname and a password) and posts them
 * with the mobile number and code passed in from the previous step. Tapping the avatar opens a
 * picker dialog. Its choice goes through a permission request: choice 1 captures a photo into a
 * fixed file and choice 2 opens the album. Both results come back through onActivityResult, which
 * hands the image to the UCrop cropper; only when the crop returns is the avatar shown and marked
 * as chosen. The register button validates the inputs and sends the request only once
 * avatarSelected is true, and the server's reply code decides between moving on to interest
 * selection, going to login or showing an error.
 */
package com.talrelix.moneyball.activity.loginRegister;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.view.CircleWhiteEdgeImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.TextView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CameraHelper;
import unnamed.ChangeHeadDialog;
import unnamed.HttpUtils;
import com.bumptech.glide.Glide;
import unnamed.ImagePathResolver;
import unnamed.LoadingDialogFactory;
import unnamed.PermissionCallback;
import unnamed.PermissionRequest;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;

public class RegisterLastActivity extends BaseActivity implements View.OnClickListener {
    
    private ImageView closeButton;
    private TextView registerButton;
    private EditText nicknameInput;
    private EditText passwordInput;
    /**
     * Becomes true only in the crop-result branch of onActivityResult; while it is false,
     * submitRegistration shows a toast instead of registering.
     */
    private boolean avatarSelected;
    /**
     * Sent as the imgSrc register parameter whenever it is non-null.
     */
    private String imageUrl = "";
    private CircleWhiteEdgeImageView avatarImage;
    private ChangeHeadDialog avatarPicker;
    /**
     * File path of the image last chosen: the album path before cropping, then the cropped file's
     * path, which is also stored through SessionPrefs.setImgHead.
     */
    private String avatarPath;
    private Dialog loadingDialog;
    /**
     * Capture target for the camera. It is assigned when the photo is requested and rebuilt from
     * the same directory and name when the camera result carries no extras; its path is what
     * startCrop receives.
     */
    private File cameraFile;
    /**
     * mobile and code come from intent extras and are forwarded unchanged as the mobile and code
     * register parameters.
     */
    private String mobile;
    private String code;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_register_last);
        readIntentExtras();
        // initViews must run before bindListeners, because the listeners are attached to the views
        // it looks up; in the other order those fields would still be null.
        initViews();
        bindListeners();
    }

    private void readIntentExtras() {
        mobile = getIntent().getStringExtra("mobile");
        code = getIntent().getStringExtra("code");
    }

    private void initViews() {
        avatarImage = findViewById(R.id.img_avatar);
        closeButton = findViewById(R.id.img_close);
        nicknameInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_pwd);
        registerButton = findViewById(R.id.tv_register);
        loadingDialog = LoadingDialogFactory.createLoadingDialog(this, "图片上传中..");
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is built on the first tap and reused after that. Its callback passes
                // the chosen source as an Integer, which checkPermissionAndPickImage treats as 1
                // for camera, 2 for album, and ignores otherwise.
                if (avatarPicker == null) {
                    avatarPicker = new ChangeHeadDialog(RegisterLastActivity.this, new ChangeHeadDialog.HeadListener() {
                        @Override
                        public void onSelected(Object obj) {
                            checkPermissionAndPickImage(((Integer) obj).intValue());
                        }
                    });
                }
                avatarPicker.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the dialog reference so this destroyed activity no longer holds it.
        loadingDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Three request codes are handled. REQUEST_CROP receives the cropped image, 10000 the
        // camera capture read from cameraFile, and 20000 an image picked by content URI. The last
        // two both lead into startCrop, so every avatar passes through the cropper before it is
        // accepted.
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK && intent != null) {
                    Uri resultUri = UCrop.getOutput(intent);
                    // The crop output URI is turned into a file path, and that one path feeds the
                    // avatar view through Glide and the saved head image.
                    avatarPath = ImagePathResolver.getPath(this, resultUri);
                    Glide.with(currentActivity).load(avatarPath).into(avatarImage);
                    SessionPrefs.setImgHead(avatarPath);
                    Log.i("TAG", "onActivityResult: " + avatarPath + "  ");
                    // This is the only place avatarSelected is set, so an image that is picked but
                    // never cropped cannot unlock registration.
                    avatarSelected = true;
                }
                break;
            case 10000:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // With no extras in the reply, the file is rebuilt from the same externalDir and
                // cameraFileName used when the capture was started, so the crop reads the photo
                // from that fixed location.
                if (intent == null || intent.getExtras() == null) {
                    cameraFile = new File(GoldenBallApplication.externalDir, GoldenBallApplication.cameraFileName);
                }
                startCrop(cameraFile.getAbsolutePath(), UCrop.REQUEST_CROP);
                break;
            case 20000:
                if (resultCode != RESULT_OK || intent == null) {
                    return;
                }
                try {
                    Uri uri = intent.getData();
                    // The content URI is resolved to a file path through MediaStore. Any exception
                    // from the lookup or from starting the crop lands in the catch below, which
                    // asks the user to pick again.
                    avatarPath = getRealPathFromUri(uri);
                    startCrop(getRealPathFromUri(uri), UCrop.REQUEST_CROP);
                } catch (Exception e) {
                    ToastUtil.showToast("图片读取失败，请重新选择");
                    return;
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                // The exit animation is applied right after finish so the screen closes with the
                // back transition.
                animateExitBackAlt();
                break;
            case R.id.tv_register:
                submitRegistration();
                break;
        }
    }

    /**
     * Points UCrop at the source file and at a new JPEG in the app cache directory named from the
     * current time to the second (yyyyMMdd_HHmmss.jpg). The crop result returns through
     * onActivityResult under the given request code.
     */
    private void startCrop(String imagePath, int requestCode) {
        File sourceFile = new File(imagePath);
        Uri sourceUri = Uri.fromFile(sourceFile);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        // Use current system time as temporary file name
        long currentTime = System.currentTimeMillis();
        String fileName = sdf.format(new Date(currentTime));
        File cacheFile = new File(getCacheDir(), fileName + ".jpg");
        Uri cacheUri = Uri.fromFile(cacheFile);

        // The 10:10 ratio starts the frame square, but free-style cropping enabled below lets the
        // user resize it. Bottom controls are hidden and quality 100 keeps the JPEG at full
        // quality.
        UCrop cropper = UCrop.of(sourceUri, cacheUri)
                .withAspectRatio(10.0f, 10.0f);
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(true);
        options.setToolbarColor(getResources().getColor(R.color.bg_yellow));
        options.setStatusBarColor(getResources().getColor(R.color.bg_yellow));
        options.setActiveWidgetColor(getResources().getColor(R.color.bg_yellow));
        options.setCompressionQuality(100);
        cropper.withOptions(options);
        cropper.start(this, requestCode);
    }

    /**
     * Queries the MediaStore DATA column for the URI and returns the first row's value.
     * getColumnIndexOrThrow throws when the column is absent, which the caller's try block turns
     * into a toast.
     */
    private String getRealPathFromUri(Uri sourceUri) {
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(sourceUri, projection, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String filePath = cursor.getString(columnIndex);
        return filePath;
    }

    /**
     * Checks run in order: nickname, then password, then avatar. The first failure shows a toast
     * and stops. The trimmed nickname must be 2 to 18 characters and not exactly 11: "ab" passes,
     * "a" fails, an 11-character name fails and a 19-character one fails. The trimmed password
     * needs at least 6 characters.
     */
    private void submitRegistration() {
        String nickname = nicknameInput.getText().toString().trim();
        Log.i("TAG", "submit: "+nickname );

        if (nickname.length() <= 1) {
            Toast.makeText(this, "昵称必须至少2位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (nickname.length() == 11) {
            Toast.makeText(this, "昵称不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (nickname.length() > 18) {
            ToastUtil.showToast("昵称须在2到18个字符");
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (password.length() < 6) {
            Toast.makeText(this, "密码不能少于 6 个字符", Toast.LENGTH_SHORT).show();
            return;
        }


        if(avatarSelected){
            registerUser(mobile, password, code, nickname);

        }else{
            ToastUtil.showToast("请上传头像");

        }

    }

    /**
     * Posts the form; the reply's code field picks the outcome. 200 stores the session and opens
     * ChooseInterestActivity, 1004 reports a bad or expired code, 1002 reports the phone as
     * registered and opens login, 1032 reports a duplicate name, and anything else shows a generic
     * failure.
     */
    private void registerUser(String phone, String pass, String code, String nick) {
        try {
            RequestParams params = new RequestParams();
            params.put("mobile", phone);
            params.put("password", pass);
            params.put("code", code);
            if (imageUrl != null) {
                params.put("imgSrc", imageUrl);
            }

            params.put("nickName", nick);

            Log.i("TAG", "userRegister: " + phone);

            HttpUtils.post("http://app.example/api/user/register", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess: " + response.optInt("code"));
                    switch (response.optInt("code")) {
                        case 200:
                            // The newlyRegistered flag and the account, token and user id are all
                            // stored before the next screen is started.
                            GoldenBallApplication.newlyRegistered = true;
                            SessionPrefs.setAccount(phone);

                            SessionPrefs.setToken(response.optString("token"));
                            SessionPrefs.setUserId(response.optJSONObject("userVo").optString("id"));

                            startActivity(new Intent(currentActivity, ChooseInterestActivity.class));
                            // Finishing after starting the next screen removes this form from the
                            // back stack.
                            finish();
                            break;
                        case 1004:
                            ToastUtil.showToast(getString(R.string.code_err_or_invalid));
                            break;
                        case 1002://手机已注册
                            ToastUtil.showToast(getString(R.string.phone_num_has_been_register));
                            // This screen is not finished here, so it remains under the login
                            // screen.
                            startActivity(new Intent(currentActivity, LoginActivity.class));
                            animateEnterSlideAlt();
                            break;
                        case 1032:
                            ToastUtil.showToast("用户名重复，请重新输入");
                            break;
                        default:
                            ToastUtil.showToast(getString(R.string.register_fail));
                            break;
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                    // All three failure overloads show the same toast, so a plain-text error body,
                    // a JSON object error and a JSON array error are treated alike.
                    super.onFailure(statusCode, headers, response, t);
                    t.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, t, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, t, errorResponse);
                    ToastUtil.showToast("Network problem");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for camera and both storage permissions in one request. When the callback reports true,
     * source 1 takes a photo and source 2 opens the album, each only if
     * CameraHelper.isAvailable(); any other source does nothing. A false result shows a toast
     * pointing the user to settings.
     */
    private void checkPermissionAndPickImage(final int source) {
        new PermissionRequest(this).permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new PermissionCallback<Boolean>() {
            @Override
            public void onResult(Boolean b) {
                if (b) {
                    switch (source) {
                        case 1:
                            if (CameraHelper.isAvailable()) {
                                // cameraFile is assigned inside the call, so onActivityResult
                                // later crops the same file the camera was told to write.
                                CameraHelper.takePhoto(cameraFile = new File(GoldenBallApplication.externalDir, GoldenBallApplication.cameraFileName), RegisterLastActivity.this);
                            }
                            return;
                        case 2:
                            if (CameraHelper.isAvailable()) {
                                CameraHelper.openAlbum(RegisterLastActivity.this);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } else {
                    ToastUtil.showToast("权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用");
                }
            }
        });
    }
}
