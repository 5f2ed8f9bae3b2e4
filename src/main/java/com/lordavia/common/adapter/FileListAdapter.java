/*
 * Lists the files the caller gives, with their names and last-modified times. A tap reads the
 * whole file as UTF-8 text and finishes the host activity with that text as its result. The
 * adapter keeps the caller's list itself rather than a copy.
 */
package com.lordavia.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.classicpiano.cn.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved scores. Picking one returns its text to the caller as result 4 with the extra
 * "player".
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder> {
    private final Activity activity;
    private List<File> files = new ArrayList<>();

    public FileListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setFiles(List<File> files) {
        // Kept by reference, not copied, so later changes to the list appear only after a notify.
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final File file = files.get(position);
        holder.name.setText(file.getName());
        // lastModified is in milliseconds since the epoch; a file that no longer exists gives 0,
        // which shows as the start of the epoch in local time.
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
        holder.itemView.setOnClickListener(v -> pick(file));
    }

    private void pick(File file) {
        try {
            // Reads the whole file into memory at once; if the read fails, the screen stays open
            // and a message is shown.
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Intent data = new Intent();
            data.putExtra("player", text);
            // Uses the custom result code 4 rather than RESULT_OK, so the caller must check for 4
            // when the result arrives.
            activity.setResult(4, data);
            activity.finish();
        } catch (IOException e) {
            Toast.makeText(activity, R.string.read_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_time);
        }
    }
}
