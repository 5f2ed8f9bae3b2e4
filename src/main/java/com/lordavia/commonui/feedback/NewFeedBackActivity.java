/*
 * Collects a feedback report (a type picked from a list, a text body, a contact and optional
 * images) and submits it through UserManager; a second path submits purchase records found through
 * PayManager. On submit, onClick validates the form. submitWithImages then either submits at once
 * or starts a worker thread in uploadImages, which uploads each image and posts messages to
 * FeedbackHandler. The handler, on the main thread, updates the progress text, reports failure or
 * calls submitRepair. uploadedUrls is shared by the worker thread and the upload callbacks, and it
 * keeps its entries across submit attempts. showLoading shows the loading overlay, and whichever
 * path ends the flow hides it again.
 */
package com.lordavia.commonui.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.NewRepairResult;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.BroadcastUtil;
import com.lordavia.commonapi.util.FileUtils;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.VipConfigManager;
import com.lordavia.commonui.feedback.adapter.FeedbackTypeAdapter;
import com.lordavia.commonui.feedback.adapter.ImageAdapter;
import com.lordavia.commonui.util.ImageAttachmentHelper;
import com.lordavia.commonui.util.PermissionUtils;
import com.lordavia.commonui.view.FlowLayoutManager;
import com.lordavia.opensdk.core.pay.PayChannelType.PayChannel;
import com.lordavia.opensdk.core.pay.PayType.PayScene;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PurchaseQuery.PayCallback;
import com.lordavia.opensdk.core.pay.dto.PurchaseData;

import media.MediaItem;
import region.RegionConfig;
import upload.UploadClient;
import upload.Uploader;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import commonres.CommonResources;

public class NewFeedBackActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Message codes that the upload thread sends and that FeedbackHandler.handleMessage switches
     * on.
     */
    private static final int MSG_SUBMIT_REPAIR = 1;
    private static final int MSG_UPLOAD_FAILED = 2;
    private static final int MSG_UPLOAD_PROGRESS = 3;
    /**
     * Request code for the storage permission prompt, which the add-image button opens when access
     * is missing.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    private static final String LOG_TAG = "NewFeedBackActivity";
    /**
     * Request code for the gallery pick; onActivityResult only acts on results that carry it
     * together with RESULT_OK.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Upper bound on the content length, in characters, checked in onClick; it is also formatted
     * into the too-long message.
     */
    public static final int MAX_CONTENT_LENGTH = 500;
    private TextView submitButton;
    private FeedbackTypeAdapter feedbackTypeAdapter;
    private EditText contentEdit;
    private EditText contactEdit;
    private ImageView mainBackImageView;
    private FeedbackHandler handler;
    private LinearLayout loadingLayout;
    private ImageAdapter imageAdapter;
    private ImageAttachmentHelper mediaPicker;
    /**
     * Maps each picked image URI string to the object name it was uploaded under. Entries stay for
     * the life of the activity, so a later submit skips images that are already uploaded.
     */
    private Map<String, String> uploadedUrls = new HashMap<>();
    private View huaweiView;
    private static final String PERMISSION_READ_EXTERNAL_STORAGE =  android.Manifest.permission.READ_EXTERNAL_STORAGE ;
    private static final String PERMISSION_WRITE_EXTERNAL_STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE ;



    /**
     * Payload for one feedback submission, handed from the upload thread to the main thread as
     * Message.obj. purchaseData is set only on the purchase path; otherwise it stays null.
     */
    private static class RepairRequest implements Serializable{
        int type;
        String content;
        List<String> images;
        String contact;
        String purchaseData;
        public RepairRequest(int type, String content,List<String> images, String contact ) {
            this.type = type;
            this.content = content;
            this.images=images;
            this.contact=contact;
        }
    }




    /**
     * Runs on a new thread so the uploads stay off the UI thread. For each URI it posts a progress
     * message, skips URIs already in uploadedUrls, builds an object name from the file's extension
     * and starts an upload to the configured base URL plus that name. At the end it submits only
     * when every URI maps to an object name; otherwise it posts MSG_UPLOAD_FAILED.
     */
    private void uploadImages(final int type, final String content, final List<String> uris, final String contact) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < uris.size(); i++) {

                    // arg1 is the zero-based index, so with three images the label reads 0/3, then
                    // 1/3, then 2/3.
                    Message msg = handler.obtainMessage(MSG_UPLOAD_PROGRESS);
                    msg.arg1 = i;
                    msg.arg2 = uris.size();
                    msg.sendToTarget();

                    final String uriString = uris.get(i);
                    Logger.d("upload start i：" + i + ",uirString:" + uriString);

                    // An earlier attempt already uploaded this file, so its stored object name is
                    // reused and no new upload starts.
                    if (uploadedUrls.containsKey(uriString)) {
                        Logger.d("upload failed(hasUploadImageMap.size() <= (i + 1)) i：" + i + ",uirString:" + uriString);
                        continue;
                    }
                    Uri uri = Uri.parse(uriString);
                    String fileName = FileUtils.getFileInfo(uri, UserManager.getInstance().getContext()).getName();
                    String fileEx = "";
                    // Keeps the text from the last dot on: "a.b.png" gives ".png", and a name with
                    // no dot gives an empty extension.
                    if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                        fileEx = fileName.substring(fileName.lastIndexOf('.'));
                    }
                    final String objectName = UserManager.getInstance().generateObjectName(fileEx);
                    String urlString = UserManager.getInstance().getConfig().getHuaweiFeedbackBaseBosUrl() + objectName;
                    UploadClient.getInstance().upload(urlString, uri, new Uploader.Callback() {
                        @Override
                        public void onComplete() {
                            Logger.d("upload onComplete uirString:" + uriString);
                            // Records success. The paths collected later are these object names,
                            // not the full upload URLs.
                            uploadedUrls.put(uriString, objectName);
                        }

                        @Override
                        public void onProgress(int progress) {
                            Logger.d("putFile progress:" + progress + "  -" + objectName);

                        }

                        @Override
                        public void onFailure() {
                            Logger.d("putFile onError:");
                        }
                    });

                    Logger.d("upload end i：" + i + ",uirString:" + uriString);
                    // Stops the loop when the map holds fewer entries than the images handled so
                    // far, that is, when completion was not recorded by the time upload()
                    // returned. Example: at the second image (i = 1) the map needs at least two
                    // entries for the loop to go on.
                    if (uploadedUrls.size() < (i + 1)) {
                        Logger.d("upload failed(hasUploadImageMap.size() <= (i + 1)) i：" + i + ",uirString:" + uriString);
                        break;
                    }

                }
                List<String> paths = new ArrayList<>();
                for (String uriString :
                        uris) {
                    if (!TextUtils.isEmpty(uploadedUrls.get(uriString))) {
                        paths.add(uploadedUrls.get(uriString));
                    }
                }
                Logger.d("upload for end uriList.size():" + uris.size() + ",paths.size():" + paths.size());
                // A partial set is never submitted; a single missing object name sends the failure
                // message instead.
                if (paths.size() == uris.size()) {
                    Message msg = handler.obtainMessage(MSG_SUBMIT_REPAIR);
                    msg.obj = new RepairRequest(type,content,paths,contact);
                    msg.sendToTarget();
                }else{
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }
        }).start();
    }

    /**
     * Shows the full-screen loading overlay with the given text; callers hide it by setting
     * loadingLayout to GONE.
     */
    private void showLoading(String message) {
        loadingLayout.setVisibility(View.VISIBLE);
        TextView tv = findViewById(AppResources.IdRes.loading_message);
        tv.setText(message);
    }


    /**
     * With a null or empty list, the request goes straight to submitRepair on the calling thread.
     * Otherwise the upload thread posts it later through the handler.
     */
    private void submitWithImages(final int type, final String content, final List<String> uriList, final String contact) {
        showLoading(getString(CommonResources.StringRes.loading));
        if (uriList == null || uriList.size() <= 0) {
            RepairRequest request = new RepairRequest(type,content,new ArrayList<String>(),contact);
            submitRepair(request);
        } else {
            uploadImages(type, content, uriList, contact);
        }

    }


    /**
     * Called at creation and from networkReceiver, so the label follows the current login state.
     */
    private void updateActionText() {
        if (!UserManager.getInstance().isLogin()) {
            submitButton.setText(AppResources.StringRes.login_and_submit);
        } else {
            submitButton.setText(AppResources.StringRes.submit);
        }
    }

    /**
     * Re-checks the login state on each broadcast it receives through BroadcastUtil; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            updateActionText();
        }
    };

    /**
     * Queries purchases for the current VIP state. If any qualify, it submits them as a type-3
     * feedback with fixed content, no images and an empty contact.
     */
    private void queryPurchases() {
        showLoading(getString(CommonResources.StringRes.loading));
        final boolean isVip = UserManager.getInstance().isVip();
        PayManager.getInstance().queryProducts(this, isVip, new PayCallback() {
            @Override
            public void onSuccess(List<PurchaseData> pds) {
                if(pds!=null&&pds.size()>0){

                    Map<String, String> data = new HashMap<>();
                    for (PurchaseData pd :
                             pds) {
                        // A user who is already VIP skips subscription purchases, so only other
                        // purchase types are sent.
                        if (isVip && pd.getType() == PayScene.SUBSCRIBE) {
                            continue;
                        }
                        // The keys are the same on each pass, so when several purchases qualify
                        // the map ends up with the last one's data.
                        data.put("inAppPurchaseData", pd.getPurchaseData());
                        data.put("inAppPurchaseDataSignature", pd.getSignature());
                        data.put("is_international", String.valueOf(VipConfigManager.getInstance().isInternational()?0:1));
                        data.put("is_subscription", pd.getType() == PayScene.SUBSCRIBE ? "1" : "0");
                    }
                    // An empty map means every purchase was skipped; that case falls through to
                    // the same "no purchase" toast as an empty result.
                    if(data.size()>0){
                        String purchaseDataStr = new Gson().toJson(data);
                        RepairRequest request = new RepairRequest(3,getString(AppResources.StringRes.purchase_feedback_content),new ArrayList<String>(),"");
                        request.purchaseData = purchaseDataStr;
                        submitRepair(request);
                        return;
                    }

                }
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(NewFeedBackActivity.this, AppResources.StringRes.no_purchase_found, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(String errorMsg) {
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(NewFeedBackActivity.this, AppResources.StringRes.no_purchase_found, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Enables submit only when both content and contact are non-empty; the full checks still run
     * in onClick.
     */
    private void updateSubmitState(){
        boolean enabled = !(TextUtils.isEmpty(contentEdit.getText().toString())||TextUtils.isEmpty(contactEdit.getText().toString()));
        submitButton.setEnabled(enabled);
        submitButton.setClickable(enabled);
    }

    private void loadFeedbackTypes() {
        // Adapter positions follow this array, and the selected position is what gets sent as the
        // feedback type.
        String[] feedbackTypes = getResources().getStringArray(AppResources.ArrayRes.feedback_types);
        feedbackTypeAdapter.setItems(Arrays.asList(feedbackTypes));
    }

    private void initViews() {
        loadingLayout = findViewById(AppResources.IdRes.loading_layout);
        findViewById(AppResources.IdRes.back_button).setOnClickListener(this);
        submitButton = findViewById(AppResources.IdRes.submit_button);
        submitButton.setOnClickListener(this);
        huaweiView = findViewById(AppResources.IdRes.huawei_view);
        huaweiView.setOnClickListener(this);
        RecyclerView rv = findViewById(AppResources.IdRes.feedback_type_list);
        rv.setLayoutManager(new FlowLayoutManager(this, true));
        feedbackTypeAdapter =  new FeedbackTypeAdapter(this);
        rv.setAdapter(feedbackTypeAdapter);

        rv = findViewById(AppResources.IdRes.image_list);
        rv.setLayoutManager(new FlowLayoutManager(this, true));
        imageAdapter = new ImageAdapter(this, new ImageAdapter.Listener(){

            @Override
            public void onAddClick() {
                // Both the read and the write storage permission must be held. If either is
                // missing, both are requested and no picker opens on this tap.
                if(!PermissionUtils.hasPermission(PERMISSION_READ_EXTERNAL_STORAGE,NewFeedBackActivity.this) || !PermissionUtils.hasPermission(PERMISSION_WRITE_EXTERNAL_STORAGE,NewFeedBackActivity.this)){
                    ActivityCompat.requestPermissions(NewFeedBackActivity.this, new String[]{PERMISSION_READ_EXTERNAL_STORAGE,PERMISSION_WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
                }else {
                    // ACTION_PICK on the external images collection with an image MIME type lets
                    // the user choose one picture; the result arrives in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK,null)
                            .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }

            }

            @Override
            public void onRemoveClick(MediaItem item) {
                imageAdapter.removeItem(item);
            }

            @Override
            public void onItemClick(final View view, MediaItem item) {
                // The item's stored path string is parsed back into a Uri for the preview.
                mediaPicker.showPreview(view ,Uri.parse(item.getPath()) );
            }
        });
        rv.setAdapter(imageAdapter);
        contentEdit = findViewById(AppResources.IdRes.content_edit);
        contactEdit = findViewById(AppResources.IdRes.contact_edit);
        // The contact hint wording depends on whether RegionConfig reports a domestic region.
        if (RegionConfig.getInstance().isDomestic()) {
            contactEdit.setHint(AppResources.StringRes.contact_hint_domestic);
        } else {
            contactEdit.setHint(AppResources.StringRes.contact_hint_international);
        }
        mediaPicker = new ImageAttachmentHelper(this.findViewById(AppResources.IdRes.preview_container), this.findViewById(AppResources.IdRes.preview_image),600);


        // The purchase entry view is shown only when PayManager reports that pay channel as
        // available.
        if (PayManager.getInstance().isChannelAvailable(PayChannel.HUAWEI_PAY)) {
            huaweiView.setVisibility(View.VISIBLE);
        } else {
            huaweiView.setVisibility(View.GONE);
        }
    }


    /**
     * Any string containing '@' passes, for example "a@b".
     */
    private boolean isEmail(String contact) {
        return contact.contains("@");
    }
    /**
     * Accepts exactly 11 digits and nothing else: "12345678901" passes, while "1234567890" (10
     * digits) and "123-4567-8901" fail.
     */
    private boolean isPhoneNumber(String contact){
        Pattern p = Pattern.compile("[0-9]+");
        Matcher matcher = p.matcher(contact);
        return matcher.matches()&&contact.length()==11;

    }


    /**
     * Sends the request and reacts in the observer callbacks. A response code of 0 counts as
     * success and finishes the activity with RESULT_OK. Any other code, or an error, hides the
     * overlay and shows a failure toast, and the form keeps its input for another attempt.
     */
    private void submitRepair(final RepairRequest request) {
        showLoading(getString(AppResources.StringRes.submitting));
        UserManager.getInstance().submitFeedback(request.type,request.content,request.images,request.contact,request.purchaseData).subscribe(new Observer<ResponseResult<NewRepairResult>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.d("NewFeedBackActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<NewRepairResult> result) {
                if (result.getCode() == 0) {
                    Logger.d("NewFeedBackActivity onNext id:" + result.getData().getId() );
                    setResult(RESULT_OK);
                    finish();
                    // Only a purchase-based submission clears PayManager's pending-purchase flag.
                    if(!TextUtils.isEmpty(request.purchaseData)){
                        PayManager.getInstance().setPendingPurchase(false);
                    }
                    Toast.makeText(NewFeedBackActivity.this, AppResources.StringRes.submit_success, Toast.LENGTH_SHORT).show();
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(NewFeedBackActivity.this, AppResources.StringRes.submit_failed, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable e) {
                // onComplete is not called after an error, so hide the loading view here
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(NewFeedBackActivity.this, AppResources.StringRes.submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                Logger.d("NewFeedBackActivity onComplete.");
                // Hides the overlay once the response stream completes; on success the activity is
                // already finishing.
                loadingLayout.setVisibility(View.GONE);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE: {
                    // The returned intent can be null, and in that case nothing is added.
                    if (data != null) {
                        Uri uri = data.getData();
                        imageAdapter.addImage(uri);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.back_button) {
            finish();
        } else if (v.getId() == AppResources.IdRes.submit_button) {

            if (checkLogin(this)) {

                // Position in the type list; a negative value means no type is selected.
                int type = feedbackTypeAdapter.getSelectedPosition();
                String content = contentEdit.getText().toString();
                String contact = contactEdit.getText().toString();

                // The checks run in order (type, content, contact), and the first one that fails
                // shows a toast and stops the submit.
                if (type < 0) {
                    Toast.makeText(this, AppResources.StringRes.select_feedback_type, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, AppResources.StringRes.content_empty, Toast.LENGTH_SHORT).show();
                    return;
                }else if(content.length()>MAX_CONTENT_LENGTH){
                    Toast.makeText(this, getString(AppResources.StringRes.content_too_long,MAX_CONTENT_LENGTH), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(contact)) {
                    Toast.makeText(this, AppResources.StringRes.contact_empty, Toast.LENGTH_SHORT).show();
                    return;
                }else if (!isEmail(contact)&&!isPhoneNumber(contact)){
                    Toast.makeText(this, AppResources.StringRes.contact_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }

                submitWithImages(type, content, imageAdapter.getImagePaths(), contact);
            }

        } else if (v.getId() ==  AppResources.IdRes.huawei_view ) {
            // The purchase path also needs a login; without one it only shows a toast.
            if (checkLogin(this)) {
                queryPurchases();
            } else {
                Toast.makeText(NewFeedBackActivity.this, AppResources.StringRes.login_required, Toast.LENGTH_LONG).show();
            }
        }

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_new_feedback);
        initViews();
        loadFeedbackTypes();
        // The handler is created here, before any submit can start the upload thread that posts to
        // it.
        handler = new FeedbackHandler(this);
        updateActionText();
        BroadcastUtil.register(networkReceiver);
        // Both watchers re-evaluate the submit button after every edit to either field.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();

            }
        });
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregister(networkReceiver);
    }
    /**
     * Delivers the upload thread's messages on the thread that created it, which is the main
     * thread since onCreate builds it, so views can be touched. It holds the activity weakly and
     * drops messages once the activity is collected or its destroyed flag is set.
     */
    private static class FeedbackHandler extends Handler {
        private WeakReference<NewFeedBackActivity> activityRef;

        public FeedbackHandler(NewFeedBackActivity paramQuestionActivity) {
            activityRef = new WeakReference<>(paramQuestionActivity);
        }

        @Override
        public void handleMessage(Message message) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            NewFeedBackActivity activity = activityRef.get();
            if (activity.destroyed) {
                return;
            }

            switch (message.what) {
                case MSG_SUBMIT_REPAIR:
                    activity.submitRepair((RepairRequest) message.obj);
                    break;
                case MSG_UPLOAD_FAILED:
                    Toast.makeText(activity, AppResources.StringRes.upload_failed, Toast.LENGTH_SHORT).show();
                    // The overlay is hidden, but uploadedUrls keeps the finished uploads, so a
                    // retry only sends the rest.
                    activity.loadingLayout.setVisibility(View.GONE);
                    break;
                case  MSG_UPLOAD_PROGRESS:
                    // Formats arg1/arg2 as "index/total" into the progress string.
                    activity.showLoading(activity.getString(AppResources.StringRes.uploading_progress, message.arg1+"/"+message.arg2));
                    break;
            }


        }
    }

}
