/*
 * Binds AudioStyle names as tabs. A click records the row's current position as the selection,
 * rebinds every row so that only that one shows as selected, and then reports the style's id and
 * name. The selection starts with no tab marked. setStyles keeps the caller's list without copying
 * it, and the listener is optional.
 */
package com.lordavia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.entry.AudioStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The music styles as tabs; the chosen one is marked and reported.
 */
public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.Holder> {
    private final Context context;
    private List<AudioStyle> styles = new ArrayList<>();
    /**
     * -1 matches no position, so no tab is marked until the first click.
     */
    private int selected = -1;
    private OnStyleSelectListener listener;

    public StyleAdapter(Context context) {
        this.context = context;
    }

    public void setOnStyleSelectListener(OnStyleSelectListener listener) {
        this.listener = listener;
    }

    public void setStyles(List<AudioStyle> styles) {
        this.styles = styles;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_style, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final AudioStyle style = styles.get(position);
        holder.name.setText(style.getStyle());
        holder.name.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // Takes the holder's position at click time rather than the position it was bound at,
            // because rows can move after binding.
            selected = holder.getAdapterPosition();
            // A full rebind, so the tab marked before loses its mark and only one tab is ever
            // marked.
            notifyDataSetChanged();
            if (listener != null) {
                // Reports the id and name captured when the row was bound.
                listener.onStyleSelected(style.getId(), style.getStyle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_style);
        }
    }

    public interface OnStyleSelectListener {
        void onStyleSelected(int style, String tag);
    }
}
