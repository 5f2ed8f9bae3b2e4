/*
 * Binds QuestionBean titles into rows inflated from either a default layout or one the caller
 * passes in. setQuestions replaces the adapter's own copy of the list and redraws. Each bind sets
 * the title text and a click listener on the row's root view; the listener captures that row's
 * question and uses the adapter's context to start the page.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.LordaviaWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists question titles. Tapping a row opens that question's URL in LordaviaWebViewActivity, with
 * its title.
 */
public class MoreQuestionsAdapter extends RecyclerView.Adapter<MoreQuestionsAdapter.MoreQuestionsViewHolder>{
    private List<QuestionBean> questions = new ArrayList<>();
    private Context context;
    @LayoutRes
    private final int layoutId;
    public MoreQuestionsAdapter(Context context) {
        this.context = context;
        layoutId =  AppResources.LayoutRes.item_more_question;
    }

    /**
     * Any layout passed here must contain a view with id tv_question_title, since the view holder
     * looks it up there and onBindViewHolder calls setText on it.
     */
    public MoreQuestionsAdapter(Context context,@LayoutRes int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public void onBindViewHolder(@NonNull MoreQuestionsViewHolder holder, int position) {
        final QuestionBean question = questions.get(holder.getAdapterPosition());
        holder.titleView.setText(question.getTitle());
        // The listener is set again on every bind, so a recycled row opens the question it
        // currently shows rather than the one it was first bound to.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LordaviaWebViewActivity.startWithUrlAndTitle(context,question.getUrl(),question.getTitle());
            }
        });
    }

    @NonNull
    @Override
    public MoreQuestionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MoreQuestionsViewHolder(LayoutInflater.from(context).inflate(layoutId,parent,false));
    }

    /**
     * Clears and refills the adapter's own list, so items the caller later adds to or removes from
     * its list do not reach the adapter.
     */
    public void setQuestions(List<QuestionBean> questions){
        this.questions.clear();
        this.questions.addAll(questions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public static class MoreQuestionsViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        View rootView;
        MoreQuestionsViewHolder(View view){
            super(view);
            titleView = view.findViewById(AppResources.IdRes.tv_question_title);
            rootView = view;
        }
    }
}
