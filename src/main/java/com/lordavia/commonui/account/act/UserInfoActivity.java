/*
 * Shows and edits the signed-in user's profile: name, bound email or phone, sex, birthday and
 * avatar. Profile values come from UserManager, and each edit goes through updateUserInfo, which
 * saves the returned or patched user and redraws the views with refreshUserView. Changing the
 * avatar runs in order: permission request, camera or gallery, a 1:1 crop, a content check off the
 * main thread handled by AvatarDetectObserver, upload of the approved file, then updateUserInfo
 * with the new object key. The package-private fields carry state between these steps and the
 * observer.
 */
package com.lordavia.commonui.account.act;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.FileUtils;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.dialog.AvatarTipDialog;
import com.lordavia.commonui.dialog.PermissionTipDialog;
import com.lordavia.commonui.dialog.PhotoSourceDialog;
import com.lordavia.commonui.util.HeadImageUtils;
import com.lordavia.core.CoreResources;
import com.lordavia.core.component.AdBaseActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appconfig.AppConfig;
import upload.UploadClient;
import upload.Uploader;

/**
 * 修改用户资料页面
 */
public class UserInfoActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final int MAX_RETRY_COUNT = 9;

    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int CROP_IMAGE_REQUEST = 2;
    private static final int CAPTURE_IMAGE_REQUEST = 0;

    /**
     * PICK_IMAGE_REQUEST and PICK_IMAGE_REQUEST_ALT are both 1, and CROP_IMAGE_REQUEST and
     * CROP_REQUEST_ALT are both 2, so a gallery result started with PICK_IMAGE_REQUEST is handled
     * by the PICK_IMAGE_REQUEST_ALT branch of onActivityResult. CAPTURE_IMAGE_REQUEST and
     * REQUEST_NONE share 0.
     */
    private static final int PICK_IMAGE_REQUEST_ALT = 1;
    private static final int CROP_REQUEST_ALT = 2;
    private static final int EDIT_USER_REQUEST = 3;
    private static final int BIND_ACCOUNT_REQUEST = 4;
    private static final int SECURITY_REQUEST = 5;
    private static final int REQUEST_NONE = 0;
    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static final String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ_MEDIA_IMAGES_PERMISSION = Manifest.permission.READ_MEDIA_IMAGES;
    private static final String READ_MEDIA_VIDEO_PERMISSION = Manifest.permission.READ_MEDIA_VIDEO;
    /**
     * These fields are package-private because AvatarDetectObserver writes the verdict, bitmap,
     * local path and object key into them before it calls uploadHeadToCloud.
     */
    ImageView headImageView;
    User2 currentUser;
    /**
     * Object key of the avatar being uploaded; null means no upload is pending, and
     * onUploadSuccess returns early in that case.
     */
    String uploadedHeadKey = null;
    /**
     * Destination of the latest crop, set by startCrop and read by uploadCroppedAvatar and
     * AvatarDetectObserver.
     */
    Uri cropOutputUri;
    String localHeadPath = "";
    boolean avatarApproved = true;
    Bitmap avatarBitmap = null;
    private LinearLayout progressLayout;
    private TextView accountText;
    private TextView nameText;
    private TextView bindStatusText;
    private TextView sexText;
    private TextView birthdayText;
    private String selectedBirthday;
    private TimePickerView birthdayPicker;
    /**
     * Set by exitActivity so that refreshUserView does not start another login when the user
     * becomes null while the screen is closing.
     */
    private boolean exitRequested = false;
    private Activity hostActivity;
    private ProgressDialog progressDialog;
    private UiHandler uiHandler;
    /**
     * Camera output file and its FileProvider URI, kept from launchCamera until the capture result
     * arrives.
     */
    private File tempCaptureFile;
    private Uri captureUri;

    /**
     * Views must be bound before refreshUserView runs. currentUser must be read before
     * initBirthdayPicker, which seeds the picker with the stored birthday, and fetchUserInfo then
     * refreshes from the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_user_info);
        setTitleResource(AppResources.StringRes.user_info_title);
        uiHandler = new UiHandler(this);
        initViews();
        currentUser = UserManager.getInstance().getUser();
        refreshUserView();
        initBirthdayPicker();
        fetchUserInfo();
    }

    /**
     * Requests the user from the server. On code 0, refreshUserView rereads the user from
     * UserManager instead of using the response data, and the loading layout is hidden on
     * completion or error.
     */
    private void fetchUserInfo() {
        UserManager.getInstance().fetchUser().subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("UserActivity getUser onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> userResult) {
                if (userResult.getCode() == 0) {
                    refreshUserView();
                }
            }

            @Override
            public void onComplete() {
                Logger.debug("UserActivity getUser onComplete.");
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                progressLayout.setVisibility(View.GONE);
                Logger.logError("UserActivity getUser onError.", e);
            }
        });
    }

    /**
     * Builds a date-only picker limited to 1900-01-01 through today and coloured from the theme,
     * and preselects the user's stored birthday when it parses.
     */
    private void initBirthdayPicker() {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date());
        Calendar startDate = Calendar.getInstance();
        // The range starts on 1 January 1900.
        startDate.set(1900, Calendar.JANUARY, 1);
        Calendar endDate = Calendar.getInstance();
        // The upper bound is today, so a future birthday cannot be picked.
        endDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));

        // Indexes 0, 1 and 2 below follow the order of this attribute array, with black as the
        // fallback. recycle hands the TypedArray back once the colours are read.
        TypedArray themeColors = obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, AppResources.AttrRes.pickerHighlightColor});
        int textColorPrimary = themeColors.getColor(0, Color.BLACK);
        int textColorSecondary = themeColors.getColor(1, Color.BLACK);
        int textColorHighlight = themeColors.getColor(2, Color.BLACK);
        themeColors.recycle();

        // Shows only year, month and day columns and opens on today unless the stored birthday
        // replaces it below. A confirmed date is sent to the server at once together with the
        // current sex.
        birthdayPicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.setTime(date);
                // Calendar.MONTH is zero-based, hence the +1, and numbers are not padded, so 5
                // March 2001 becomes 2001-3-5.
                selectedBirthday = selectedDate.get(Calendar.YEAR) + "-" + (selectedDate.get(Calendar.MONTH) + 1) + "-" + selectedDate.get(Calendar.DAY_OF_MONTH);
                birthdayText.setText(selectedBirthday);

                if (currentUser != null) {
                    // null:头像不变
                    updateUserInfo(null, null, null, currentUser.getE_sex(), selectedBirthday);
                }
            }
        })
                .setOutSideCancelable(false)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setSubmitColor(textColorHighlight)
                .setCancelColor(textColorHighlight)
                .isCenterLabel(true)
                .setTitleColor(textColorPrimary)
                .setTextColorOut(textColorSecondary)
                .setTextColorCenter(textColorPrimary)
                .setContentTextSize(20)
                .setRangDate(startDate, endDate)
                .setDate(endDate)
                .setLineSpacingMultiplier(1.8f)
                .build();

        // A stored value such as 1990-05-12T00:00:00 is cut at T to 1990-05-12 before parsing with
        // yyyy-MM-dd. A parse failure leaves the picker on today.
        Calendar birthday = Calendar.getInstance();
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getE_birthday())) {
            String birthdayStr = currentUser.getE_birthday();
            if (birthdayStr.contains("T")) {
                birthdayStr = birthdayStr.split("T")[0];
            }

            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date parsedDate = format.parse(birthdayStr);
                if (parsedDate != null) {
                    birthday.setTime(parsedDate);
                }
                birthdayPicker.setDate(birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views and routes the clicks of eight views to onClick.
     */
    private void initViews() {
        hostActivity = this;
        progressLayout = findViewById(AppResources.IdRes.layout_progress);
        headImageView = findViewById(AppResources.IdRes.iv_head);
        accountText = findViewById(AppResources.IdRes.tv_account);
        bindStatusText = findViewById(AppResources.IdRes.tv_bind_status);
        sexText = findViewById(AppResources.IdRes.tv_sex);
        birthdayText = findViewById(AppResources.IdRes.tv_birthday);
        nameText = findViewById(AppResources.IdRes.tv_name);

        findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);
        findViewById(AppResources.IdRes.layout_avatar_tip).setOnClickListener(this);
        findViewById(AppResources.IdRes.layout_birthday).setOnClickListener(this);
        findViewById(AppResources.IdRes.layout_head).setOnClickListener(this);
        findViewById(AppResources.IdRes.layout_name).setOnClickListener(this);
        findViewById(AppResources.IdRes.layout_account).setOnClickListener(this);
        findViewById(AppResources.IdRes.btn_logout).setOnClickListener(this);
        findViewById(AppResources.IdRes.layout_security).setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The name, account and security screens are started for a result so
     * that onActivityResult can refresh or exit afterwards.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        if (view.getId() == AppResources.IdRes.btn_back) {
            exitActivity();
        } else if (view.getId() == AppResources.IdRes.layout_birthday) {
            birthdayPicker.show();
        } else if (view.getId() == AppResources.IdRes.layout_name) {
            intent.setClass(hostActivity, EditUserActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("value", String.valueOf(nameText.getText()));
            hostActivity.startActivityForResult(intent, EDIT_USER_REQUEST);
        } else if (view.getId() == AppResources.IdRes.layout_head) {
            showPhotoSourceDialog();
        } else if (view.getId() == AppResources.IdRes.layout_avatar_tip) {
            showAvatarTipDialog();
        } else if (view.getId() == AppResources.IdRes.layout_account) {
            // Email mode opens the email screen and otherwise the phone screen, each with type 0
            // and the current address or number when one is set.
            if (AppConfig.getInstance().isEmailMode()) {
                intent.setClass(hostActivity, EmailActivity.class);
                intent.putExtra("type", (short) 0);
                if (!TextUtils.isEmpty(currentUser.getEmail())) {
                    intent.putExtra("email", currentUser.getEmail());
                }
            } else {
                intent.setClass(hostActivity, PhoneBindActivity.class);
                intent.putExtra("type", (short) 0);
                if (!TextUtils.isEmpty(currentUser.getMobile())) {
                    intent.putExtra("phone", currentUser.getMobile());
                }
            }

            hostActivity.startActivityForResult(intent, BIND_ACCOUNT_REQUEST);
        } else if (view.getId() == AppResources.IdRes.btn_logout) {
            // The stored user is cleared before the screen finishes.
            UserManager.getInstance().clearUser();
            exitActivity();
        } else if (view.getId() == AppResources.IdRes.layout_security) {
            intent.setClass(hostActivity, UserSecurityActivity.class);
            hostActivity.startActivityForResult(intent, SECURITY_REQUEST);
        }
    }

    /**
     * Redraws every field from UserManager's current user. It returns early once the activity is
     * destroyed, since it is also called from the fetch and update callbacks.
     */
    private void refreshUserView() {
        if (isDestroyed()) {
            return;
        }
        currentUser = UserManager.getInstance().getUser();
        if (currentUser != null) {
            nameText.setText(currentUser.getE_name());

            // An email takes precedence: when one is set it is shown with the bind_email label.
            // Otherwise the mobile number, or not_bound, is shown with bind_phone.
            if (TextUtils.isEmpty(currentUser.getEmail())) {
                bindStatusText.setText(AppResources.StringRes.bind_phone);
                if (TextUtils.isEmpty(currentUser.getMobile())) {
                    accountText.setText(AppResources.StringRes.not_bound);
                } else {
                    accountText.setText(currentUser.getMobile());
                }
            } else {
                accountText.setText(currentUser.getEmail());
                bindStatusText.setText(AppResources.StringRes.bind_email);
            }

            // Sex 0, 1 and -1 map to male, female and not set; any other value leaves the previous
            // text.
            switch (currentUser.getE_sex()) {
                case 0:
                    sexText.setText(AppResources.StringRes.sex_male);
                    break;
                case 1:
                    sexText.setText(AppResources.StringRes.sex_female);
                    break;
                case -1:
                    sexText.setText(AppResources.StringRes.sex_not_set);
                    break;
            }

            if (!TextUtils.isEmpty(currentUser.getE_birthday())) {
                String birthdayStr = currentUser.getE_birthday();
                if (birthdayStr.contains("T")) {
                    birthdayStr = birthdayStr.split("T")[0];
                }
                birthdayText.setText(birthdayStr);
            }

            HeadImageUtils.loadHeadImage(currentUser, this, headImageView);
        } else {
            // With no stored user, the login flow starts and this screen closes, unless an exit is
            // already under way.
            if (!exitRequested && !destroyed) {
                UserManager.getInstance().login(this);
                exitActivity();
            }
        }
    }

    /**
     * Routes the results of the capture, picker, crop and sub-screen requests started from this
     * activity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The capture branch checks only that the temp file exists, not resultCode, before
        // cropping captureUri.
        if (requestCode == CAPTURE_IMAGE_REQUEST) {
            File file = tempCaptureFile;
            if (file != null && file.exists()) {
                startCrop(captureUri);
            }
        } else if (requestCode == PICK_IMAGE_REQUEST_ALT) {
            if (data == null) {
                return;
            }
            Uri sourceUri = data.getData();
            if (sourceUri != null) {
                startCrop(sourceUri);
            }
        } else if (requestCode == CROP_REQUEST_ALT) {
            // A successful crop shows the progress dialog, then decodes and submits the image on a
            // separate thread so that stream reading and decoding stay off the main thread.
            if (resultCode == RESULT_OK && data != null) {
                showProgress("", getString(AppResources.StringRes.uploading));
                new Thread(() -> {
                    UserInfoActivity.this.uploadCroppedAvatar();
                }).start();
            }
        } else if (requestCode == EDIT_USER_REQUEST || requestCode == BIND_ACCOUNT_REQUEST) {
            // Edits and bindings made on the sub-screens are picked up by rereading the user.
            refreshUserView();
        } else if (requestCode == SECURITY_REQUEST) {
            if (!UserManager.getInstance().isLogin()) { //已退出登录
                exitActivity();
            }
        }
    }

    /**
     * Writes the crop to a new timestamped JPEG in head_temp, fixed at 1:1 and at most 300 by 300
     * pixels, with zoom up to 20 times. cropOutputUri is overwritten on each call, so later steps
     * use the newest crop.
     */
    private void startCrop(Uri sourceUri) {
        cropOutputUri = Uri.fromFile(new File(FileUtils.getDir("head_temp"), System.currentTimeMillis() + ".jpeg"));
        UCrop.of(sourceUri, cropOutputUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(300, 300)
                .withOptions(new UCrop.Options() {{
                    setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);
                    setMaxScaleMultiplier(20); // 最大缩放倍数
                    setShowCropFrame(true); // 显示裁剪框
                }})
                .start(UserInfoActivity.this, CROP_REQUEST_ALT);
    }

    /**
     * Runs on the worker thread started in onActivityResult: it decodes the crop, encodes it with
     * HeadImageUtils and subscribes AvatarDetectObserver to the check. An IOException dismisses
     * the dialog and stops the flow.
     */
    private void uploadCroppedAvatar() {
        try (InputStream croppedImage = getContentResolver().openInputStream(cropOutputUri)) {
            UserManager.getInstance().checkImage(HeadImageUtils.encodeBitmap(BitmapFactory.decodeStream(croppedImage))).subscribe(new AvatarDetectObserver(UserInfoActivity.this));
        } catch (IOException e) {
            dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * Creates a timestamped PNG in head_temp and asks a camera app to write into it through a
     * content URI, because passing a file URI to another app fails on Android 7 and later. The
     * authority must match the app's FileProvider declaration, and any exception is logged without
     * opening a camera.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            tempCaptureFile = new File(FileUtils.getDir("head_temp"), Calendar.getInstance().getTimeInMillis() + ".png");
            // 通过FileProvider创建一个content类型的Uri
            captureUri = FileProvider.getUriForFile(hostActivity, UserManager.getInstance().getConfig().getApplicationId() + ".fileprovider", tempCaptureFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Uploads the file at localHeadPath to the configured base URL plus uploadedHeadKey, so both
     * must be set first. The callbacks are posted with runOnUiThread because the follow-ups touch
     * views and toasts.
     */
    final void uploadHeadToCloud(final User2 user) {
        final File localFile = new File(localHeadPath);
        String url = UserManager.getInstance().getConfig().getHuaweiHeadBaseBosUrl() + uploadedHeadKey;

        UploadClient.getInstance().upload(url, localFile, new Uploader.Callback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete() {
                runOnUiThread(() -> onUploadSuccess(localFile));
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> onUploadFailed());
            }
        });
    }

    /**
     * Deletes the previous local portrait file, copies the new file into the head image directory
     * under a name built from user id and key, and records that path on currentUser. It then sends
     * the key to the server; clearing uploadedHeadKey afterwards makes a repeated callback return
     * early.
     */
    private void onUploadSuccess(File localFile) {
        if (uploadedHeadKey == null) {
            return;
        }
        if (!TextUtils.isEmpty(currentUser.getHead_portrait())) {
            FileUtils.delete(new File(currentUser.getHead_portrait()));
        }

        String headImgLocalName = User2.getHeadImgLocalName(currentUser.getId(), uploadedHeadKey);
        File cacheHeadImgFile = new File(HeadImageUtils.getHeadImageDir(), headImgLocalName);
        // 拷贝到头像统一目录，改名
        FileUtils.copy(localFile.getPath(), cacheHeadImgFile.getPath());
        currentUser.setHead_portrait(cacheHeadImgFile.toString());
        updateUserInfo(uploadedHeadKey, null, null, currentUser.getE_sex(), null);
        uploadedHeadKey = null;
    }

    /**
     * Hides the loading layout and drops the pending key so a stale key is not reused.
     */
    private void onUploadFailed() {
        progressLayout.setVisibility(View.GONE);
        uploadedHeadKey = null;
        Toast.makeText(hostActivity, AppResources.StringRes.upload_head_failed, Toast.LENGTH_LONG).show();
        Logger.error("图片上传失败:");
    }

    /**
     * Both choices go through chooseImageSource, so permissions are requested before any camera or
     * picker opens.
     */
    private void showPhotoSourceDialog() {
        new PhotoSourceDialog(this, new PhotoSourceDialog.Listener() {
            @Override
            public void onPickPhoto() {
                chooseImageSource(0);
            }

            @Override
            public void onTakePhoto() {
                chooseImageSource(1);
            }
        }).showDialog();
    }

    private void showAvatarTipDialog() {
        new AvatarTipDialog(this).showDialog();
    }

    /**
     * 权限未授权提示框
     */
    private void showPermissionTip(String detail) {
        // Shows the given HTML-formatted detail in a permission tip dialog whose settings and
        // cancel actions do nothing here.
        PermissionTipDialog dialog = new PermissionTipDialog(this);
        dialog.setListener(new PermissionTipDialog.ActionListener() {
            @Override
            public void onSettings() {
            }

            @Override
            public void onCancel() {
            }
        });

        dialog.setDetail(Html.fromHtml(detail));
        dialog.show();
    }

    /**
     * Returns false at the first PERMISSION_DENIED entry and true otherwise, including for an
     * empty array.
     */
    private boolean allGranted(int[] grantResults) {
        boolean allGranted = true;
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }

        return allGranted;
    }

    // 0：从相册选择，1：拍照
    public void chooseImageSource(final int pickRequest) {
        // Builds a map from permission to tip text for the chosen source. Below API 33, image
        // access uses READ_EXTERNAL_STORAGE; from API 33 it uses READ_MEDIA_IMAGES, which replaced
        // it for images.
        Map<String, String> tipMap = new HashMap<>();
        if (pickRequest == 1) {
            if (Build.VERSION.SDK_INT < 33) {
                tipMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, getTipString(CoreResources.StringRes.storage_permission_tip));
                tipMap.put(Manifest.permission.CAMERA, getTipString(AppResources.StringRes.camera_permission_tip));
            } else {
                tipMap.put(Manifest.permission.READ_MEDIA_IMAGES, getTipString(AppResources.StringRes.media_permission_tip));
                tipMap.put(Manifest.permission.CAMERA, getTipString(AppResources.StringRes.camera_permission_tip));
            }
            requestPermissionsWithTips(REQUEST_NONE, tipMap, new AdBaseActivity.PermissionCallback() {
                @Override
                public void onResult(int requestCode, List<String> pers, List<String> dpers, boolean showRationale) {
                    // The camera starts only if pers holds CAMERA together with either storage
                    // permission; otherwise nothing happens.
                    if ((pers.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || pers.contains(Manifest.permission.READ_MEDIA_IMAGES)) && pers.contains(Manifest.permission.CAMERA)) {
                        launchCamera();
                    }
                }
            }, false);

        } else if (pickRequest == 0) {
            if (Build.VERSION.SDK_INT < 33) {
                tipMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, getTipString(CoreResources.StringRes.storage_permission_tip));
            } else {
                tipMap.put(Manifest.permission.READ_MEDIA_IMAGES, getTipString(AppResources.StringRes.media_permission_tip));
            }
            requestPermissionsWithTips(REQUEST_NONE, tipMap, new AdBaseActivity.PermissionCallback() {
                @Override
                public void onResult(int requestCode, List<String> pers, List<String> dpers, boolean showRationale) {
                    if (pers.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || pers.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                        // The picker result returns to onActivityResult, where code 1 is handled
                        // by the PICK_IMAGE_REQUEST_ALT branch and cropped.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, PICK_IMAGE_REQUEST);
                    }
                }
            }, false);
        }
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window bounds; the
     * strict comparisons make the edges count as outside. Example: an EditText at left 100, top
     * 200, 300 wide and 50 high spans x 100 to 400 and y 200 to 250, so a touch at (50, 220)
     * returns true.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean closeKeyboard = false;
        if (v != null && (v instanceof EditText)) {
            int[] location = new int[]{0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                closeKeyboard = false;
            } else {
                closeKeyboard = true;
            }
        }
        return closeKeyboard;
    }

    /**
     * On each ACTION_DOWN, hides the keyboard when the touch falls outside the focused EditText,
     * then dispatches normally. Other actions go to the window first and fall back to
     * onTouchEvent.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Sends the profile change to the server and shows the loading layout until a result arrives.
     * A non-null head key is sent with the source huawei, and a null one with no source.
     */
    public void updateUserInfo(final String headImgUrl, final String name, String mail, final int sex, final String birthday) {
        progressLayout.setVisibility(View.VISIBLE);
        String headImgSource = null;
        if (headImgUrl != null) {
            headImgSource = "huawei";
        }
        UserManager.getInstance().updateUserInfo(headImgUrl, headImgSource, name, mail, sex, birthday).subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("UserActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> userResult) {
                if (isDestroyed()) {
                    return;
                }
                switch (userResult.getCode()) {
                    case 0:
                        // When the response carries no user, the cached user is patched with the
                        // non-empty name, mail and birthday and with the sex, so the saved copy
                        // matches what was sent.
                        User2 user = userResult.getData();
                        if (user == null) {
                            user = UserManager.getInstance().getUser();
                            if (!TextUtils.isEmpty(name)) {
                                user.setE_name(name);
                            }
                            if (!TextUtils.isEmpty(mail)) {
                                user.setEmail(mail);
                            }
                            if (!TextUtils.isEmpty(birthday)) {
                                user.setE_birthday(birthday);
                            }
                            user.setE_sex(sex);
                        }
                        Toast.makeText(hostActivity, AppResources.StringRes.update_user_success, Toast.LENGTH_LONG).show();
                        // A non-empty head key is stored as e_image. Either way the loading layout
                        // is hidden before the user is saved and the views redrawn.
                        if (!TextUtils.isEmpty(headImgUrl)) {
                            user.setE_image(headImgUrl);
                            progressLayout.setVisibility(View.GONE);
                        } else {
                            progressLayout.setVisibility(View.GONE);
                        }
                        UserManager.getInstance().saveUser(user);
                        refreshUserView();
                        break;
                    // Code 1111 shows the content violation message, while 1010 and every other
                    // non-zero code show the generic failure.
                    case 1010:
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(hostActivity, AppResources.StringRes.update_user_failed, Toast.LENGTH_LONG).show();
                        break;
                    case 1111:
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(hostActivity, AppResources.StringRes.content_violation, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(hostActivity, AppResources.StringRes.update_user_failed, Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onComplete() {
                Logger.debug("UserActivity onSubscribe.");
            }

            // Only an IOException gets the network error toast; other errors just hide the layout
            // and are logged.
            @Override
            public void onError(Throwable e) {
                progressLayout.setVisibility(View.GONE);
                Logger.logError("UserActivity onError.", e);
                if (e instanceof IOException) {
                    Toast.makeText(UserInfoActivity.this, AppResources.StringRes.network_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Marks the exit before finishing so that refreshUserView will not start a login on the way
     * out.
     */
    private void exitActivity() {
        exitRequested = true;
        finish();
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog. Later calls update the title
     * and message only while it is showing, so a hidden dialog reappears with its old text.
     */
    public void showProgress(String title, String detail) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, title, detail, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(detail);
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Holds the activity weakly so a pending message does not keep it alive. Message 0 redraws the
     * user, hides the loading layout and shows the success toast.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<UserInfoActivity> activityRef;

        public UiHandler(UserInfoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            UserInfoActivity activity = activityRef.get();
            if (msg.what == 0) {
                activity.refreshUserView();
                activity.progressLayout.setVisibility(View.GONE);
                Toast.makeText(activity, AppResources.StringRes.update_user_success, Toast.LENGTH_LONG).show();
            }
        }
    }
}
