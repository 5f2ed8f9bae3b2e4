/*
 * Shows a list of feedback records and opens the tapped one's conversation screen. setRepairs
 * replaces the whole list and redraws it, and each row binds content, creation time and an open or
 * closed label. A tap starts FeedbackDetailActivity with the record as an extra and
 * FeedbackActivity.REQUEST_DETAIL as request code, so the result returns to the hosting activity's
 * onActivityResult.
 */
package com.lordavia.commonui.feedback.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.feedback.FeedbackActivity;
import com.lordavia.commonui.feedback.FeedbackDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's feedback, newest first; a row opens its conversation.
 */
public class RepairHistoryAdapter extends RecyclerView.Adapter<RepairHistoryAdapter.Holder> {
    private final Context context;
    private final List<RepairHistoryBean> repairs = new ArrayList<>();

    public RepairHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setRepairs(List<RepairHistoryBean> repairs) {
        // Rows are copied into this adapter's own list in the given order, so later changes to the
        // caller's list don't show until setRepairs is called again.
        this.repairs.clear();
        this.repairs.addAll(repairs);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_repair_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RepairHistoryBean repair = repairs.get(position);
        holder.content.setText(repair.getContent());
        holder.time.setText(repair.getCreated_at());
        // Only status 2 reads as closed; every other value, unknown ones included, reads as open.
        holder.status.setText(repair.getStatus() == 2 ? AppResources.StringRes.feedback_closed : AppResources.StringRes.feedback_open);
        // The context is cast to Activity on tap, so the adapter must be built with an Activity or
        // the tap throws ClassCastException.
        holder.itemView.setOnClickListener(v -> ((Activity) context).startActivityForResult(
                new Intent(context, FeedbackDetailActivity.class).putExtra(FeedbackDetailActivity.EXTRA_REPAIR_HISTORY_BEAN, repair),
                FeedbackActivity.REQUEST_DETAIL));
    }

    @Override
    public int getItemCount() {
        return repairs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView time;
        final TextView status;

        Holder(View itemView) {
            super(itemView);
            content = itemView.findViewById(AppResources.IdRes.repair_content);
            time = itemView.findViewById(AppResources.IdRes.repair_time);
            status = itemView.findViewById(AppResources.IdRes.repair_status);
        }
    }
}
