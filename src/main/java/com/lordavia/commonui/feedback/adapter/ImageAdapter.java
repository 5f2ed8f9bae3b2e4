/*
 * Lists the picked feedback pictures in a RecyclerView, followed by an add cell while there is
 * room. The caller feeds URIs in through addImage and removeItem, usually in answer to the
 * listener's callbacks, and reads them back with getImagePaths; every change redraws the whole
 * list. Cell type is decided by position alone: positions below the picture count are pictures,
 * and the one after them is the add cell.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonui.AppResources;

import java.util.ArrayList;
import java.util.List;

import media.MediaItem;

/**
 * The pictures picked for a feedback, each with its remove button, then an "add" cell while
 * fewer than MAX_IMAGES are picked.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
    public static final int MAX_IMAGES = 4;
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    public interface Listener {
        void onAddClick();

        void onRemoveClick(MediaItem item);

        void onItemClick(View view, MediaItem item);
    }

    private final Context context;
    private final Listener listener;
    private final List<MediaItem> items = new ArrayList<>();

    public ImageAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void addImage(Uri uri) {
        // Once four pictures are held, a further URI is dropped without any notice.
        if (items.size() < MAX_IMAGES) {
            items.add(new MediaItem(uri.toString()));
            notifyDataSetChanged();
        }
    }

    public void removeItem(MediaItem item) {
        // Removes the first held item equal to this one; an item that isn't held changes nothing
        // but still redraws.
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * The pictures' URIs, in the order picked.
     */
    public List<String> getImagePaths() {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    @Override
    public int getItemViewType(int position) {
        // With two pictures, positions 0 and 1 are pictures and position 2 is the add cell.
        return position < items.size() ? TYPE_IMAGE : TYPE_ADD;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ADD ? AppResources.LayoutRes.item_add_image : AppResources.LayoutRes.item_image;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // The add cell returns before image and remove are touched, so its layout need not
            // contain them.
            holder.itemView.setOnClickListener(v -> listener.onAddClick());
            return;
        }
        MediaItem item = items.get(position);
        holder.image.setImageURI(Uri.parse(item.getPath()));
        holder.image.setOnClickListener(v -> listener.onItemClick(v, item));
        holder.remove.setOnClickListener(v -> listener.onRemoveClick(item));
    }

    @Override
    public int getItemCount() {
        // Two pictures give three cells; four give four, which leaves no add cell.
        return items.size() < MAX_IMAGES ? items.size() + 1 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View remove;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(AppResources.IdRes.image);
            remove = itemView.findViewById(AppResources.IdRes.remove_image);
        }
    }
}
