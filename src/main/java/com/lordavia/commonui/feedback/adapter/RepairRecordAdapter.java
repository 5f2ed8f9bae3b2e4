/*
 * Binds a feedback's records into chat-like rows, each aligned by who sent it and showing its
 * text, its time and one tappable thumbnail per attached image. setRepairDetail replaces all rows
 * and redraws them. A thumbnail tap passes the view and that image's string to the listener, which
 * decides how to show it.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonui.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A feedback's conversation: the user's records on the right, support's on the left; a tap on an
 * attached picture asks to enlarge it.
 */
public class RepairRecordAdapter extends RecyclerView.Adapter<RepairRecordAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(View view, String url);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final List<RepairDetail.Record> records = new ArrayList<>();

    public RepairRecordAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setRepairDetail(RepairDetail detail, List<RepairDetail.Record> records) {
        this.records.clear();
        // Records are copied into the adapter's own list in the given order.
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_repair_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RepairDetail.Record record = records.get(position);
        ((LinearLayout) holder.itemView).setGravity(record.isFrom_support() ? Gravity.START : Gravity.END);
        holder.content.setText(record.getContent());
        // Null or empty text hides the content view, so an image-only record shows just its
        // thumbnails and time.
        holder.content.setVisibility(record.getContent() == null || record.getContent().isEmpty() ? View.GONE : View.VISIBLE);
        holder.time.setText(record.getCreated_at());
        // Holders are reused, so the previous record's thumbnails are cleared before this record's
        // are added; without this they would pile up across binds.
        holder.images.removeAllViews();
        if (record.getImages() != null) {
            for (String image : record.getImages()) {
                // Each thumbnail is inflated fresh on every bind and added by hand, and the
                // layout's root must be a TextView; a null image list leaves the strip empty.
                TextView thumb = (TextView) LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_record_image, holder.images, false);
                thumb.setOnClickListener(v -> listener.onItemClick(v, image));
                holder.images.addView(thumb);
            }
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView time;
        final LinearLayout images;

        Holder(View itemView) {
            super(itemView);
            content = itemView.findViewById(AppResources.IdRes.record_content);
            time = itemView.findViewById(AppResources.IdRes.record_time);
            images = itemView.findViewById(AppResources.IdRes.record_images);
        }
    }
}
