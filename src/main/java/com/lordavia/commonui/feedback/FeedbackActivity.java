/*
 * Shows a feedback home screen with a short list of common questions and the user's repair
 * history, each in its own vertical RecyclerView. onCreate inflates the layout, wires the views,
 * starts both loads and registers a receiver that reloads the repair history on the refresh
 * broadcast; onDestroy unregisters it. Both loads subscribe to UserManager observables, add their
 * Disposable to the inherited disposables collection, and turn the swipe-refresh indicator off on
 * completion or error. Pull-to-refresh and a RESULT_OK return under either request code reload
 * both lists.
 */
package com.lordavia.commonui.feedback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.BroadcastUtil;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.feedback.adapter.MoreQuestionsAdapter;
import com.lordavia.commonui.feedback.adapter.RepairHistoryAdapter;
import com.lordavia.panotron.utils.MyLinearLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import network.NetworkUtils;
import resources.LibResources;

import java.util.List;

/**
 * 反馈Activity
 *
 */
public class FeedbackActivity extends CommonBaseActivity implements View.OnClickListener {
    private final static int REQUEST_NEW_FEEDBACK = 1;
    /**
     * Public, unlike REQUEST_NEW_FEEDBACK; onActivityResult treats a RESULT_OK under this code the
     * same as one after new feedback.
     */
    public final static int REQUEST_DETAIL = 2;
    private SwipeRefreshLayout refreshLayout;
    private MoreQuestionsAdapter questionAdapter;
    private RecyclerView repairs;
    private RepairHistoryAdapter repairAdapter;
    private View emptyView;

    private void initViews() {
        findViewById(AppResources.Ids.BACK).setOnClickListener(this);
        findViewById(AppResources.Ids.MORE_QUESTIONS).setOnClickListener(this);
        findViewById(AppResources.Ids.NEW_FEEDBACK).setOnClickListener(this);
        refreshLayout = findViewById(AppResources.Ids.REFRESH_LAYOUT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadQuestions();
                loadRepairs();
                // Both loads run at once and whichever ends first turns the indicator off, so it
                // can disappear before the other list has arrived.
                refreshLayout.setRefreshing(true);
            }
        });
        RecyclerView list = findViewById(AppResources.Ids.QUESTION_LIST);
        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(linearLayoutManager);
        questionAdapter = new MoreQuestionsAdapter(this);
        list.setAdapter(questionAdapter);
        emptyView = findViewById(AppResources.Ids.EMPTY);
        repairs = findViewById(AppResources.Ids.REPAIR_LIST);
        LinearLayoutManager repairManager = new MyLinearLayoutManager(this);
        repairManager.setOrientation(RecyclerView.VERTICAL);
        repairs.setLayoutManager(repairManager);
        repairAdapter = new RepairHistoryAdapter(this);
        repairs.setAdapter(repairAdapter);
    }

    private void loadQuestions() {
        // The value 5 is passed straight to fetchQuestions; the result arrives through the
        // anonymous Observer below.
        UserManager.getInstance().fetchQuestions(5).subscribe(new Observer<ResponseResult<List<QuestionBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.info("FeedbackActivity getQuestions onSubscribe.");
                // Each request's Disposable is tracked in the inherited collection instead of
                // being kept in a local field.
                disposables.add(d);
            }

            @Override
            public void onNext(ResponseResult<List<QuestionBean>> bean) {
                // A non-zero code or a null or empty list leaves the adapter untouched, so a
                // failed refresh keeps the questions already shown.
                if (bean.getCode() == 0) {
                    List<QuestionBean> questionBeans = bean.getData();
                    if (questionBeans != null && questionBeans.size() > 0) {
                        questionAdapter.setQuestions(questionBeans);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // The indicator is cleared here because onComplete does not follow an error; the
                // toast appears only when the device is offline, and other failures stay silent.
                refreshLayout.setRefreshing(false);
                if (!NetworkUtils.isConnected(FeedbackActivity.this)) {
                    Toast.makeText(FeedbackActivity.this, LibResources.Strings.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                Logger.info("FeedbackActivity getQuestions  onComplete.");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadRepairs() {
        UserManager.getInstance().fetchRepairHistory().subscribe(new Observer<ResponseResult<List<RepairHistoryBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.info("FeedbackActivity getRepairs  onSubscribe.");
                disposables.add(d);
            }

            @Override
            public void onNext(ResponseResult<List<RepairHistoryBean>> bean) {
                // A non-zero code, null data or an empty list shows the empty view in place of the
                // list; for example, code 0 with zero entries still counts as empty.
                if (bean.getCode() != 0 || bean.getData() == null || bean.getData().size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    repairs.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    repairs.setVisibility(View.VISIBLE);
                    repairAdapter.setRepairs(bean.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors also swap in the empty view, hiding any history loaded earlier.
                emptyView.setVisibility(View.VISIBLE);
                repairs.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {
                Logger.info("FeedbackActivity getRepairs  onComplete.");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads; a cancelled child screen leaves both lists as they were. Repairs
        // load before questions here, the reverse of onCreate, with no dependency between them.
        if (requestCode == REQUEST_NEW_FEEDBACK || requestCode == REQUEST_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                refreshLayout.setRefreshing(true);
                loadRepairs();
                loadQuestions();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.BACK) {
            finish();
        } else if (v.getId() == AppResources.Ids.MORE_QUESTIONS) {
            startActivity(new Intent(this, MoreQuestionActivity.class));
        } else if (v.getId() == AppResources.Ids.NEW_FEEDBACK) {
            startActivityForResult(new Intent(this, NewFeedBackActivity.class), REQUEST_NEW_FEEDBACK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.FEEDBACK_ACTIVITY);
        initViews();
        loadQuestions();
        loadRepairs();
        // Registered after initViews because the receiver calls loadRepairs, which writes into
        // emptyView and the repair list.
        BroadcastUtil.register(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the repair history reloads on this action; the questions list is left as it is.
            if (intent.getAction().equals(BroadcastUtil.ACTION_REFRESH)) {
                loadRepairs();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        BroadcastUtil.unregister(refreshReceiver);
    }
}
