/*
 * Shows a list of feedback type strings in which at most one row is selected at a time.
 * onBindViewHolder marks the row whose adapter position equals selectedPosition as selected and
 * clears the mark on every other row. Tapping a row stores its position and redraws the whole
 * list, so the row chosen before loses its mark. Callers read the choice through
 * getSelectedPosition.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonui.AppResources;

import java.util.ArrayList;
import java.util.List;

public class FeedbackTypeAdapter extends RecyclerView.Adapter<FeedbackTypeAdapter.FeedbackTypeViewHolder>{
    private List<String> items = new ArrayList<>();
    private Context context;
    /**
     * -1 means nothing is chosen yet, and getSelectedPosition returns it until a row is tapped.
     */
    private int selectedPosition = -1;
    public FeedbackTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackTypeViewHolder holder, int position) {
        String item = items.get(holder.getAdapterPosition());
        holder.textView.setText(item);
        if(selectedPosition ==holder.getAdapterPosition()){
            holder.textView.setSelected(true);
        }else{
            holder.textView.setSelected(false);
        }

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public FeedbackTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FeedbackTypeViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_feedback_type,parent,false));
    }

    /**
     * Copies the given list into the adapter's own list. selectedPosition is not reset, so an
     * earlier choice now points at the same index in the new list.
     */
    public void setItems(List<String> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FeedbackTypeViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        View rootView;
        FeedbackTypeViewHolder(View view){
            super(view);
            textView = view.findViewById(AppResources.IdRes.tv_feedback_type);
            rootView = textView;
        }
    }
}
