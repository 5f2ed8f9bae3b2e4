/*
 * Shows the record thread of one repair request and lets the user add a text or image entry to it,
 * or close the request. onCreate reads the RepairHistoryBean from the intent, builds the views,
 * then fetches the detail, whose records are sorted oldest first and handed to
 * RepairRecordAdapter; pull-to-refresh repeats that fetch. A text entry goes straight to
 * submitFeedback. A picked image first goes through uploadImages on a worker thread, which reports
 * progress, success or failure to ActivityHandler, and that handler calls back into the activity
 * on the main thread. uploadedUrls is shared by those paths and remembers the object key of each
 * image already uploaded.
 */
package com.lordavia.commonui.feedback;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.FileUtils;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.feedback.adapter.RepairRecordAdapter;
import com.lordavia.commonui.util.DateFormatter;
import com.lordavia.commonui.util.ImageAttachmentHelper;
import com.lordavia.commonui.util.PermissionUtils;
import com.lordavia.panotron.utils.MyLinearLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import upload.UploadClient;
import upload.Uploader;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackDetailActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedbackDetailActivity";

    /**
     * Message codes the upload thread posts to ActivityHandler: submit the payload, report a
     * failure, or show progress.
     */
    private static final int MSG_SUBMIT = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_PROGRESS = 3;

    /**
     * Both storage permissions must be held before the image picker is launched; otherwise both
     * are requested together.
     */
    private static final String READ_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Request code that onActivityResult matches for the image picker; REQUEST_PERMISSIONS has the
     * same value but comes back through the separate permission-result callback.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * Intent extra key; the caller must put a Serializable RepairHistoryBean under it, because
     * onCreate finishes at once when it is absent.
     */
    public static final String EXTRA_REPAIR_HISTORY_BEAN = "EXTRA_REPAIR_REPAIR_HISTORY_BEAN";

    private RepairHistoryBean repairHistory;

    private SwipeRefreshLayout refreshLayout;
    private RepairRecordAdapter adapter;
    private EditText inputEditText;
    private ImageView imagePreview;
    private View sendButton, pickImageButton;
    private LinearLayout loadingLayout;
    private ImageAttachmentHelper attachmentHelper;

    private ActivityHandler handler;
    /**
     * Maps a picked image's content URI string to the object key generated for its upload; entries
     * last as long as the activity, so an image already uploaded is skipped when the same URI is
     * sent again.
     */
    private Map<String, String> uploadedUrls = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_detail);
        repairHistory = (RepairHistoryBean) getIntent().getSerializableExtra(EXTRA_REPAIR_HISTORY_BEAN);
        // Without the bean there is no id for any request, so the activity closes before any view
        // is set up.
        if (repairHistory == null) {
            finish();
            return;
        }
        initViews();
        // Created on the main thread, so messages posted from the upload thread are handled there
        // and may touch views.
        handler = new ActivityHandler(this);
        loadRepairDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled; a cancelled pick leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                Uri selectedImage = data.getData();
                List<String> images = new ArrayList<>();
                images.add(selectedImage.toString());
                // The picked image is sent at once as its own entry with empty text, which takes
                // the upload path in sendFeedback.
                sendFeedback("", images); // content is empty
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_back) {
            finish();
        } else if (v.getId() == R.id.action) { // 结束
            finishRepair();
        } else if (v.getId() == R.id.feedback_send) { // 发送消息
            String content = inputEditText.getText().toString();
            // Empty input does nothing; more than 500 characters shows a toast with the limit and
            // sends nothing, so 501 characters are rejected while 500 are sent.
            if (TextUtils.isEmpty(content)) {
                return;
            }

            if (content.length() > 500) {
                Toast.makeText(this, getString(R.string.valid_input_over_word_count, 500), Toast.LENGTH_SHORT).show();
                return;
            }
            sendFeedback(content, null);
        } else if (v.getId() == R.id.pick_image) {
            if (PermissionUtils.hasPermission(READ_STORAGE_PERMISSION, FeedbackDetailActivity.this) && PermissionUtils.hasPermission(WRITE_STORAGE_PERMISSION, FeedbackDetailActivity.this)) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
            } else { // 选择图片，权限申请逻辑
                ActivityCompat.requestPermissions(FeedbackDetailActivity.this,
                        new String[]{READ_STORAGE_PERMISSION, WRITE_STORAGE_PERMISSION}, REQUEST_PERMISSIONS);
            }
        } else if (v.getId() == R.id.bigImage) {
            // Tapping the enlarged image hides it and puts the logo drawable back in place of the
            // picture.
            imagePreview.setVisibility(View.GONE);
            imagePreview.setImageResource(R.drawable.hw_feedback_logo);
        }
    }

    /**
     * 结束维修
     */
    private void finishRepair() {
        // Closes the request on the server; only a response code of 0 returns RESULT_OK to the
        // caller and finishes, while any other code or an error is only logged and leaves the
        // screen open.
        UserManager.getInstance().finishRepair(repairHistory.getId()).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug( "FeedbackDetailActivity finishRepair onSubscribe.");
                disposables.add(d);
            }

            @Override
            public void onNext(ResponseResult<String> value) {
                if (value.getCode() == 0) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onComplete() {
                Logger.debug( "FeedbackDetailActivity finishRepair onComplete.");
            }

            @Override
            public void onError(Throwable e) {
                Logger.error( "FeedbackDetailActivity finishRepair onError.", e);
            }
        });
    }

    private void initViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        findViewById(R.id.nav_back).setOnClickListener(this);
        sendButton = findViewById(R.id.feedback_send);
        pickImageButton = findViewById(R.id.pick_image);
        sendButton.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);
        imagePreview = findViewById(R.id.bigImage);
        imagePreview.setOnClickListener(this);
        inputEditText = findViewById(R.id.input);
        View actionButton = findViewById(R.id.action);
        View actionIcon = findViewById(R.id.actionIcon);

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button and the image button swap places: with any text only send shows,
                // with none only image pick shows, so one entry carries either text or an image.
                if (inputEditText.getText().length() > 0) {
                    pickImageButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    pickImageButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        // A status of 2 hides the finish action and its icon; any other status shows them.
        if (repairHistory.getStatus() == 2) {
            actionButton.setVisibility(View.GONE);
            actionIcon.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionIcon.setVisibility(View.VISIBLE);
        }
        actionButton.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off again in loadRepairDetail's onComplete or onError.
                loadRepairDetail();
                refreshLayout.setRefreshing(true);
            }
        });
        RecyclerView repairList = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        repairList.setLayoutManager(layoutManager);
        adapter = new RepairRecordAdapter(FeedbackDetailActivity.this, new RepairRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String url) {
                // attachmentHelper is assigned at the end of initViews, before any list item can
                // be clicked.
                attachmentHelper.showImage(view, url);
            }
        });
        repairList.setAdapter(adapter);

        // Shows a tapped record image in the bigImage view, the same view whose tap hides it again
        // in onClick.
        attachmentHelper = new ImageAttachmentHelper(findViewById(R.id.anchor), findViewById(R.id.bigImage),
                600);
    }

    /**
     * 加载维修详情
     */
    private void loadRepairDetail() {
        // Code 0 replaces the list with the sorted records; any other code leaves the list as it
        // was, and both completion and error stop the refresh spinner.
        UserManager.getInstance().getRepairDetail(repairHistory.getId())
                .subscribe(new Observer<ResponseResult<RepairDetail>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug( "FeedbackDetailActivity getRepairDetail onSubscribe.");
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseResult<RepairDetail> value) {
                        if (value.getCode() == 0) {
                            RepairDetail data = value.getData();
                            showRepairDetail(data);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug( "FeedbackDetailActivity getRepairDetail onComplete.");
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error( "FeedbackDetailActivity getRepairDetail onError.", e);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private void showRepairDetail(RepairDetail repairDetail) {
        List<RepairDetail.Record> records = repairDetail.getRecords();
        // A detail without a record list leaves the adapter's old contents on screen.
        if (records == null) {
            return;
        }
        // Sorts the returned list in place before passing it, together with the detail, to the
        // adapter.
        Collections.sort(records, (r1, r2) -> compareRecords(r1, r2));
        adapter.setRepairDetail(repairDetail, records);
    }

    private void sendFeedback(String content, List<String> images) {
        // The loading overlay stays until submitFeedback ends or ActivityHandler receives
        // MSG_ERROR.
        showLoading(getString(common.R.string.sending_tips));
        // A null or empty image list skips uploading and submits the text with an empty image
        // list.
        if (images != null && images.size() > 0) {
            uploadImages(content, images);
        } else {
            submitFeedback(new FeedbackPayload(content, new ArrayList<String>()));
        }
    }

    private void showLoading(String message) {
        loadingLayout.setVisibility(View.VISIBLE);
        // The progress messages from the upload thread call this repeatedly to rewrite the same
        // text view.
        TextView text = findViewById(R.id.loading_message);
        text.setText(message);
    }

    /**
     * 上传文件
     *
     * @param content 问题内容
     * @param images  文件 URI
     */
    private void uploadImages(final String content, final List<String> images) {
        // Uploads run off the main thread; results reach the UI only through handler messages.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < images.size(); i++) {
                    // Progress is posted before each image with a zero-based index, so for one
                    // image the text shows "0/1" while it uploads.
                    Message progressMsg = handler.obtainMessage(MSG_PROGRESS);
                    progressMsg.arg1 = i;
                    progressMsg.arg2 = images.size();
                    progressMsg.sendToTarget();
                    final String file = images.get(i);
                    // A URI already in uploadedUrls from an earlier send is not uploaded again.
                    if (!uploadedUrls.containsKey(file)) {
                        Uri uri = Uri.parse(file);
                        String originName = FileUtils.getFileInfo(uri, UserManager.getInstance().getContext()).getName();
                        String fileUrl;
                        String fileKey;
                        String type = "";
                        // The extension is taken from the last dot of the file name, dot included,
                        // so "photo.jpg" gives ".jpg"; a name without a dot gives an empty type.
                        if (!TextUtils.isEmpty(originName) && originName.contains(".")) {
                            type = originName.substring(originName.lastIndexOf('.'));
                        }
                        fileKey = UserManager.getInstance().generateObjectName(type);

                        // The upload target is the configured base URL plus the generated key, but
                        // only the key is stored when the upload completes.
                        fileUrl = UserManager.getInstance().getConfig().getHuaweiFeedbackBaseBosUrl() + fileKey;
                        UploadClient.getInstance().upload(fileUrl, uri, new Uploader.Callback() {
                            @Override
                            public void onProgress(int percent) {
                                Logger.log( TAG, "putFile progress:" + percent + "  -" + fileKey);
                            }

                            @Override
                            public void onFailure() {
                                Logger.log( TAG, "putFile onError:");
                            }

                            @Override
                            public void onComplete() {
                                // Stores the key under the original URI string; a failed upload
                                // stores nothing.
                                uploadedUrls.put(file, fileKey);
                            }
                        });
                        // stop uploading once an image has failed
                        if (uploadedUrls.size() < i + 1) {
                            // Stops when uploadedUrls holds fewer than i + 1 entries; for example,
                            // after the first image (i = 0) an empty map ends the loop and no
                            // further image is tried.
                            break;
                        }
                    }
                }

                // all images finished.
                List<String> urls = new ArrayList<>();
                // Collects the stored keys in the order of the images, leaving out any image
                // without one.
                for (String name : images) {
                    if (!TextUtils.isEmpty(uploadedUrls.get(name))) {
                        urls.add(uploadedUrls.get(name));
                    }
                }
                // Submits only when every image has a key; one missing key turns the whole send
                // into MSG_ERROR, while keys already stored stay in uploadedUrls for a resend.
                if (urls.size() == images.size()) { // report all images success
                    Message msg = handler.obtainMessage(MSG_SUBMIT);
                    msg.obj = new FeedbackPayload(content, urls);
                    msg.sendToTarget();
                } else {
                    handler.sendEmptyMessage(MSG_ERROR);
                }
            }
        });
        thread.start();
    }

    private void submitFeedback(FeedbackPayload payload) {
        // Replaces the sending or progress text with the submitting text.
        showLoading(getString(R.string.submiting_tips));
        // The text and image keys go to the server as a new record, and the reply carries the
        // updated detail.
        UserManager.getInstance().addRepairRecord(repairHistory.getId(), payload.content, payload.imageUrls)
                .subscribe(new Observer<ResponseResult<RepairDetail>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug( "NewFeedBackActivity onSubscribe.");
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseResult<RepairDetail> value) {
                        if (value.getCode() == 0) {
                            // On code 0 the input is cleared and the returned detail redraws the
                            // list; another code keeps the typed text and shows no toast.
                            inputEditText.setText("");
                            RepairDetail data = value.getData();
                            showRepairDetail(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed submit hides the overlay and asks the user to retry; the typed
                        // text stays in the input.
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(FeedbackDetailActivity.this, R.string.submit_feedback_fail_retry, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug( "NewFeedBackActivity onComplete.");
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Holds the activity only through a weak reference, so messages still queued from the upload
     * thread do not keep a closed activity in memory.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<FeedbackDetailActivity> activityRef;

        public ActivityHandler(FeedbackDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // A message that arrives after the activity has been collected or marked destroyed is
            // dropped.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            FeedbackDetailActivity activity = activityRef.get();
            if (activity.destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_SUBMIT:
                    FeedbackPayload payload = (FeedbackPayload) msg.obj;
                    // Submission runs here, on the main thread, because it shows loading text and
                    // subscribes from the UI.
                    activity.submitFeedback(payload);
                    break;
                case MSG_ERROR:
                    Toast.makeText(activity, R.string.submit_feedback_fail_retry, Toast.LENGTH_SHORT).show();
                    // A failed upload shows the retry toast and hides the overlay, leaving the
                    // input unchanged.
                    activity.loadingLayout.setVisibility(View.GONE);
                    break;
                case MSG_PROGRESS:
                    // arg1 is the zero-based image index and arg2 the image count, formatted as
                    // "index/count".
                    activity.showLoading(activity.getString(R.string.submiting_image_format, msg.arg1 + "/" +
                            msg.arg2));
                    break;
                default:
            }
        }
    }

    /**
     * 反馈问题数据
     */
    private static class FeedbackPayload implements Serializable {
        /**
         * Entry text, which is empty for an image-only entry.
         */
        String content;
        /**
         * Uploaded object keys, or an empty list for a text-only entry.
         */
        List<String> imageUrls;

        public FeedbackPayload(String content, List<String> imageUrls) {
            this.content = content;
            this.imageUrls = imageUrls;
        }
    }

    /**
     * 按时间从旧到新排列，最前面的是最旧的
     */
    private static int compareRecords(RepairDetail.Record r1, RepairDetail.Record r2) {
        // Orders records by their parsed created_at, oldest first; r1 at 10:00 against r2 at 10:05
        // gives a negative difference and -1, so r1 comes first.
        Date d1 = DateFormatter.parseDate(r1.getCreated_at());
        Date d2 = DateFormatter.parseDate(r2.getCreated_at());
        // Only the sign of the millisecond difference is returned, since casting the long
        // difference to int could overflow and flip the order.
        long diff = d1.getTime() - d2.getTime();
        if (diff > 0) {
            return 1;
        } else if (diff == 0) {
            return 0;
        } else {
            return -1;
        }
    }

}
