/*
 * Shows a list of questions fetched from the server, and pull-to-refresh runs the same fetch
 * again. onCreate builds the views and then calls loadQuestions, whose result goes into
 * MoreQuestionsAdapter; the back button only closes the screen.
 */
package com.lordavia.commonui.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.feedback.adapter.MoreQuestionsAdapter;
import com.lordavia.panotron.utils.MyLinearLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import resources.LibResources;

public class MoreQuestionActivity extends CommonBaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private MoreQuestionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_question);
        initViews();
        loadQuestions();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_back) {
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.nav_back).setOnClickListener(this);
        setTitleResource(R.string.more_question);

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off when loadQuestions ends, in onComplete or onError.
                loadQuestions();
                refreshLayout.setRefreshing(true);
            }
        });
        // A vertical list backed by MoreQuestionsAdapter, which loadQuestions fills.
        RecyclerView repairList = findViewById(R.id.question_list);
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        repairList.setLayoutManager(layoutManager);
        adapter = new MoreQuestionsAdapter(this);
        repairList.setAdapter(adapter);
    }

    /**
     * 加载更多问题
     */
    private void loadQuestions() {
        // Every call passes the same argument 0, so a refresh repeats the first request.
        UserManager.getInstance().fetchQuestions(0)
                .subscribe(new Observer<ResponseResult<List<QuestionBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug( "RegisterActivity onSubscribe.");
                        // Registers the subscription with the inherited disposables container.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseResult<List<QuestionBean>> value) {
                        // Only code 0 with a non-empty list replaces the adapter's questions; an
                        // empty or null list, or any other code, leaves the earlier rows on
                        // screen.
                        if (value.getCode() == 0) {
                            List<QuestionBean> questions = value.getData();
                            if (questions != null && questions.size() > 0) {
                                adapter.setQuestions(questions);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure stops the spinner and shows a network error toast, while the
                        // list keeps its earlier contents.
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(MoreQuestionActivity.this, LibResources.Strings.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug( "RegisterActivity onSubscribe.");
                        // The spinner also stops after a response with a non-zero code, since
                        // onComplete runs for it too.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

}
