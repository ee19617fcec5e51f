/*
 * Shows the signed-in user's profile, read from SessionPrefs and GoldenBallApplication.userInfo,
 * and edits it through dialogs, child activities and two HTTP endpoints. An avatar change runs as
 * a chain. The head dialog picks camera or album after a permission request, and the result
 * returns to onActivityResult. The image then goes through UCrop, the crop output is compressed
 * and uploaded by FileUploader, and the returned path goes to updateUserInfo. Sex and avatar edits
 * end in updateUserInfo, which on a 200 code writes the sent fields back to SessionPrefs and the
 * views. WeChat linking sends an auth request and waits for a "WECHAT" broadcast, registered in
 * onCreate and unregistered in onDestroy; unlinking posts through bindThirdParty.
 */
package com.talrelix.moneyball.activity.my;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrelix.moneyball.GoldenBallApplication;
import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.BaseActivity;
import com.talrelix.moneyball.view.RoundRectImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rey.material.widget.ImageView;
import com.rey.material.widget.RelativeLayout;
import com.suke.widget.SwitchButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChangeHeadDialog;
import unnamed.PermissionCallback;
import com.bumptech.glide.Glide;
import unnamed.HttpUtils;
import unnamed.BitmapUtils;
import unnamed.ImagePathResolver;
import unnamed.LoadCallback;
import unnamed.CameraHelper;
import unnamed.SessionPrefs;
import unnamed.DateUtil;
import unnamed.ToastUtil;
import unnamed.FileUploader;
import unnamed.ChangeSexDialog;
import unnamed.LoadingDialogFactory;
import unnamed.PermissionRequest;
import unnamed.ActivityUtils;

/**
 * Profile settings screen for the avatar, nickname, sex, signature, password and WeChat link.
 * Results come back to onActivityResult under request codes 10000 (camera), 20000 (album), 100
 * (nickname) and UCrop.REQUEST_CROP (crop).
 */
public class MyInfoSettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout headLayout, nameLayout, sexLayout, signatureLayout, changePasswordLayout;
    private RelativeLayout weiboRelateLayout, qqRelateLayout, wechatRelateLayout;
    private CircleImageView headImage;
    private TextView nameView, sexView, signatureView, wechatNameView;
    private ImageView backButton;
    /**
     * Each step of the avatar chain overwrites this path, so after a crop it holds the cropped
     * file's path rather than the original photo's.
     */
    private String imagePath;
    private RoundRectImageView wechatIcon, weiboIcon, qqIcon;
    private SwitchButton wechatSwitch, weiboSwitch, qqSwitch;
    /**
     * One loading dialog is shared by the upload and by both request handlers, so whichever
     * callback finishes the chain must dismiss it.
     */
    private Dialog loadingDialog;
    /**
     * Set in pickImageByType just before the camera starts, and rebuilt from the same directory
     * and name in the camera result branch when no extras come back.
     */
    private File photoFile;
    /**
     * Both dialogs are built on the first tap and reused on later taps.
     */
    private ChangeHeadDialog avatarDialog;
    private ChangeSexDialog sexDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info_setting);
        // initViews must run before initListeners, because the listeners read wechatSwitch and the
        // other switches that initViews looks up.
        initViews();
        initListeners();
        // This registration is paired with unregisterReceiver in onDestroy.
        registerWechatReceiver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from ChangeSignatureActivity, which keeps the saved signature in SessionPrefs.
        showSignature();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        headImage = (CircleImageView) findViewById(R.id.image_head);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        nameView = (TextView) findViewById(R.id.tv_name);
        signatureLayout = (RelativeLayout) findViewById(R.id.rl_signature);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        sexView = (TextView) findViewById(R.id.tv_sex);
        changePasswordLayout = (RelativeLayout) findViewById(R.id.rl_change_password);
        // Created once here and only shown later, by uploadImage.
        loadingDialog = LoadingDialogFactory.createLoadingDialog(this, "图片上传中..");
        showNickname();
        showSignature();
        loadHeadImage();
        // The stored sex code is rendered through the same mapping that updateUserInfo uses after
        // a change.
        updateSexText(SessionPrefs.getSex());
        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);

        wechatNameView = (TextView) findViewById(R.id.tv_wechat_name);
        wechatIcon = (RoundRectImageView) findViewById(R.id.img_wechat);
        wechatSwitch = (SwitchButton) findViewById(R.id.switch_button_wechat);
        wechatRelateLayout = (RelativeLayout) findViewById(R.id.rl_relate_wechat);

        weiboIcon = (RoundRectImageView) findViewById(R.id.img_weibo);
        weiboSwitch = (SwitchButton) findViewById(R.id.switch_button_weibo);
        weiboRelateLayout = (RelativeLayout) findViewById(R.id.rl_relate_weibo);

        qqIcon = (RoundRectImageView) findViewById(R.id.img_qq);
        qqSwitch = (SwitchButton) findViewById(R.id.switch_button_qq);
        qqRelateLayout = (RelativeLayout) findViewById(R.id.rl_relate_qq);
        // The WeChat switch starts checked only when user info exists and carries a non-empty
        // WeChat name, which is also shown as the label.
        if (GoldenBallApplication.userInfo != null && GoldenBallApplication.userInfo.getWxName().length() != 0) {
            wechatSwitch.setChecked(true);
            wechatNameView.setText(GoldenBallApplication.userInfo.getWxName());
        }
    }

    private void initListeners() {
        findViewById(R.id.tv_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the switch is checked, the tap unlinks: the switch is cleared before the
                // server answers, and the cached WeChat id, icon and name go out with type 2 and
                // bind false. When it is unchecked, the tap starts auth, and the switch is turned
                // on later by the broadcast receiver.
                if (wechatSwitch.isChecked()) {
                    //取消关联
                    wechatSwitch.setChecked(false);
                    bindThirdParty(2, SessionPrefs.getWechatId(), SessionPrefs.getUid(), SessionPrefs.getWechatImgUrl(), SessionPrefs.getWechatName(), false);
                } else {
                    //去关联
                    startWechatLogin();
                }
            }
        });

        qqSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            }
        });
        weiboSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            }
        });
    }

    public void registerWechatReceiver() {
        IntentFilter intent = new IntentFilter();
        // The action string must match the one wechatReceiver tests in onReceive; broadcasts with
        // any other action are not delivered here.
        intent.addAction("WECHAT");
        ActivityUtils.registerPrivateReceiver(this, wechatReceiver, intent);
    }

    private void showNickname() {
        // Falls back to the account name when no nickname is stored, so the label is not left
        // empty.
        if (!DateUtil.isBlank(SessionPrefs.getNick())) {
            nameView.setText(SessionPrefs.getNick());
        } else {
            nameView.setText(SessionPrefs.getAccount());
        }
    }

    private void showSignature() {
        if (!DateUtil.isBlank(SessionPrefs.getSignature())) {
            signatureView.setText(SessionPrefs.getSignature());
        } else {
            // The same placeholder text is used for an unset sex in updateSexText.
            signatureView.setText("未填写");
        }
    }

    private void loadHeadImage() {
        if (!DateUtil.isBlank(SessionPrefs.getAvatar())) {
            // The stored avatar may be a full URL or a relative path, and anything not starting
            // with "http" gets the image host prefix. For example, "a/b.png" loads as prefix +
            // "a/b.png". After an upload the stored value is already a full URL, so it takes this
            // first branch.
            if (SessionPrefs.getAvatar().startsWith("http")) {
                Glide.with(currentActivity)
                        .load(SessionPrefs.getAvatar())
                        .into(headImage);
            } else {
                Glide.with(currentActivity)
                        .load("http://image.server.example/" + SessionPrefs.getAvatar())
                        .into(headImage);
            }
        }
    }

    /**
     * Code 1 shows male, 2 shows female, and any other value, including 0, shows the unset
     * placeholder; the text now on screen is returned.
     */
    private String updateSexText(int sex) {
        if (sex == 1) {
            sexView.setText("男");
        } else if (sex == 2) {
            sexView.setText("女");
        } else {
            sexView.setText("未填写");
        }
        return sexView.getText().toString();
    }

    // 绑定第三方
    private void bindThirdParty(
            final int type,
            String openId,
            String uid,
            String iconUrl,
            String name,
            boolean bind
    ) {
        // Posts the link fields as given. On a 200 body code it resets the label to the default
        // WeChat text and shows the unlink-success toast, which fits the only call in this private
        // method's class, which passes bind false.
        try {
            RequestParams params = new RequestParams();
            params.put("openid", openId);
            params.put("uid", uid);
            params.put("type", type);
            params.put("bind", bind);
            params.put("iconUrl", iconUrl);
            params.put("name", name);
            HttpUtils.postMultipart("http://server.example/ball/user/bindThird", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:bindThird " + response);
                    loadingDialog.dismiss();
                    // Success is judged by the "code" field in the JSON body, not by the HTTP
                    // status.
                    if (200 == response.optInt("code")) {
                        wechatNameView.setText("微信");
                        ToastUtil.showToast("取消关联成功");
                    } else {
                        ToastUtil.showToast(response.optString("message"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // The failure handlers only show a toast, so the switch stays as it was set
                    // before the request.
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 微信授权
    private void startWechatLogin() {
        // Auth needs both an initialized wxApi and an installed WeChat app; otherwise only a toast
        // is shown and the switch is left unchecked.
        if (GoldenBallApplication.wxApi != null && GoldenBallApplication.wxApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            SessionPrefs.setWechatLogin(false);
            GoldenBallApplication.wxApi.sendReq(req);
        } else {
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    private BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("WECHAT")) {
                // The name is updated only when the broadcast carries one, but the switch is
                // checked in either case.
                String nickName = intent.getStringExtra("name");
                if (nickName != null) {
                    wechatNameView.setText(nickName);
                }
                wechatSwitch.setChecked(true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wechatReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A cancelled capture returns early, before photoFile is touched.
            case 10000:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // 相机回调
                if (data == null || data.getExtras() == null) {
                    // If the camera returns no extras, the photo is taken from the file named by
                    // cameraFileName in externalDir.
                    photoFile = new File(GoldenBallApplication.externalDir, GoldenBallApplication.cameraFileName);
                }
                imagePath = photoFile.getAbsolutePath();
                // Request code UCrop.REQUEST_CROP sends the cropped image back to the crop case below.
                startCrop(photoFile.getAbsolutePath(), UCrop.REQUEST_CROP);
                break;
            // The album branch resolves the content Uri to a file path through a MediaStore query.
            // Any exception there, such as a missing DATA column, is caught and reported as a read
            // failure.
            case 20000:
                if (resultCode == RESULT_OK
                        && data != null) {
                    try {
                        // 相册回调
                        Uri uri = data.getData();
                        imagePath = getPathFromUri(uri);
                        startCrop(getPathFromUri(uri), UCrop.REQUEST_CROP);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("图片读取失败");
                    }
                }
                break;
            // Request code 100 comes back from ChangeNickNameActivity with the new name, and only
            // the label is updated here.
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    nameView.setText(data.getStringExtra("nickname"));
                }
                break;
            // The crop output Uri is turned into a file path and uploaded; a cancelled crop leaves
            // the avatar unchanged.
            case UCrop.REQUEST_CROP:
                // 裁剪回调
                if (resultCode == RESULT_OK && data != null) {
                    imagePath = ImagePathResolver.getPath(MyInfoSettingActivity.this, UCrop.getOutput(data));
                    Log.i("TAG", "onActivityResult: " + imagePath + "  ");
                    uploadImage(imagePath);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_back:
                // finish is called first, and the exit animation then applies to leaving this
                // screen.
                finish();
                animateExitBack();
                break;
            case R.id.rl_signature:
                // The current text, possibly the placeholder, is passed in; the saved result is
                // picked up again in onRestart.
                startActivity(new Intent(this, ChangeSignatureActivity.class)
                                .putExtra("signature", signatureView.getText().toString())
                );
                break;
            case R.id.rl_head:
                if (avatarDialog == null) {
                    avatarDialog = new ChangeHeadDialog(this, new ChangeHeadDialog.HeadListener() {
                        @Override
                        public void onSelected(Object currentSelected) {
                            // The dialog's selection is cast to Integer; pickImageByType treats 1
                            // as camera and 2 as album.
                            pickImageByType((Integer) currentSelected);
                        }
                    });
                }
                avatarDialog.show();
                break;
            case R.id.rl_name:
                // Request code 100 pairs with the nickname case in onActivityResult.
                startActivityForResult(new Intent(this, ChangeNickNameActivity.class)
                                .putExtra("nickname", nameView.getText().toString())
                        , 100);
                break;
            case R.id.rl_sex:
                if (sexDialog == null) {
                    sexDialog = new ChangeSexDialog(this, new ChangeSexDialog.SexListener() {
                        @Override
                        public void onSexSelected(int sex) {
                            // Only sex is set; the nulls mean updateUserInfo posts the single
                            // "sex" field.
                            updateUserInfo(sex, null, null, null);
                        }
                    });
                }
                sexDialog.show();
                break;
            case R.id.rl_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
        }
    }

    // 开始裁剪图片
    private void startCrop(String path, int reqCode) {
        Uri uri;
        // Source and output are both file Uris, so the path must point to a readable local file.
        uri = Uri.fromFile(new File(path));
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long ts = System.currentTimeMillis();
        // The output file name has second resolution, so two crops started in the same second
        // write to the same cache file.
        final String time = timeStampFormat.format(new Date(ts));
        UCrop imageCropper = UCrop.of(
                uri,
                Uri.fromFile(new File(getCacheDir(), time + ".jpg")))
                .withAspectRatio(10.0F, 10.0F);
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);
        options.setShowCropGrid(true);
        options.setToolbarColor(getResources().getColor(R.color.bg_yellow));
        options.setStatusBarColor(getResources().getColor(R.color.bg_yellow));
        options.setActiveWidgetColor(getResources().getColor(R.color.bg_yellow));
        // The crop is saved at full quality here, because uploadImage applies its own compression
        // afterwards.
        options.setCompressionQuality(100);
        imageCropper.withOptions(options);
        imageCropper.start(this, reqCode);
    }

    private String getPathFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery asks only for the DATA column, and the method returns that column from the
        // first row. A null or empty cursor throws, which the album branch catches.
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void uploadImage(final String imagePath) {
        // The dialog opens before compression starts. compressImage gets the same path as source
        // and target, with 50 as its quality argument.
        loadingDialog.show();
        FileUploader.uploadFile(
                BitmapUtils.compressImage(imagePath, imagePath, 50),
                DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()
                        + "/" + DateUtil.generateRequestId() + ".png",
                new LoadCallback() {
                    @Override
                    public void onStart() {
                        // In this callback, onStart closes the dialog and shows the upload-failure
                        // toast.
                        loadingDialog.dismiss();
                        ToastUtil.showToast("图片上传失败");
                    }

                    @Override
                    public void onFinish(String url) {
                        // onFinish receives the stored path and sends the full image URL as the
                        // only field, leaving the dialog to updateUserInfo's handlers.
                        updateUserInfo(0, null, "http://image.server.example/" + url, null);
                        Log.i("TAG", "addNew:" + url);
                    }
                }, "image");
    }

    private void pickImageByType(final int type) {
        // All three permissions are requested together and come back as one Boolean, so denying
        // any of them shows the settings toast.
        new PermissionRequest(this).permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new PermissionCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result) {
                            if (type == 1) {
                                if (CameraHelper.isAvailable()) {
                                    // photoFile is assigned inline so the camera result branch can
                                    // find the capture; a type other than 1 or 2 does nothing.
                                    CameraHelper.takePhoto(photoFile = new File(GoldenBallApplication.externalDir, GoldenBallApplication.cameraFileName), MyInfoSettingActivity.this);
                                }
                            } else if (type == 2) {
                                if (CameraHelper.isAvailable()) {
                                    CameraHelper.openAlbum(MyInfoSettingActivity.this);
                                }
                            }
                        } else {
                            ToastUtil.showToast("权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用");
                        }
                    }
                });
    }

    // 更新用户信息
    private void updateUserInfo(
            final int sex,
            final String nickName,
            final String headImgUrl,
            final String autograph
    ) {
        // Only non-blank strings and a non-zero sex are posted. For example, updateUserInfo(2,
        // null, null, null) sends just sex=2.
        try {
            RequestParams params = new RequestParams();
            if (!DateUtil.isBlank(nickName)) {
                params.put("nickName", nickName);
            }
            if (sex != 0) {
                params.put("sex", sex);
            }
            if (!DateUtil.isBlank(headImgUrl)) {
                params.put("headImgUrl", headImgUrl);
            }
            if (!DateUtil.isBlank(autograph)) {
                params.put("autograph", autograph);
            }
            HttpUtils.postMultipart("http://server.example/ball/api/user/update", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("TAG", "onSuccess:userUpdate " + response);
                    loadingDialog.dismiss();
                    // On a 200 body code, each non-null string and a non-zero sex is saved to
                    // SessionPrefs and shown, so the screen and the session stay in step.
                    if (200 == response.optInt("code")) {
                        if (headImgUrl != null) {
                            SessionPrefs.setAvatar(headImgUrl);
                            Glide.with(currentActivity)
                                    .load(headImgUrl)
                                    .into(headImage);
                        }
                        if (nickName != null) {
                            SessionPrefs.setNick(nickName);
                            nameView.setText(nickName);
                        }
                        if (autograph != null) {
                            SessionPrefs.setSignature(autograph);
                            signatureView.setText(autograph);
                        }
                        if (sex != 0) {
                            SessionPrefs.setSex(sex);
                            updateSexText(sex);
                        }
                    } else if (1034 == response.optInt("code")) {
                        ToastUtil.showToast("红牌限制使用");
                    } else {
                        ToastUtil.showToast(response.optString("message"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Each of the three failure forms closes the loading dialog before the toast,
                    // ending an upload chain that reached this request.
                    loadingDialog.dismiss();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    loadingDialog.dismiss();
                    ToastUtil.showToast("Network problem");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    loadingDialog.dismiss();
                    throwable.printStackTrace();
                    ToastUtil.showToast("Network problem");
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
