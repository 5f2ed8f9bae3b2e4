/*
 * Shows Audio rows and drives preview playback through the host AudioActivity, which holds the one
 * MediaPlayer and the path now playing; the adapter only reads and sets these through the
 * activity. A tap on a row starts that song's preview, or stops it if it is already playing, and
 * the use button hands the row's Audio to the listener. The path given at construction marks the
 * chosen row. stopPlaying releases the activity's player and clears the path, and is public so the
 * screen can end a preview itself.
 */
package com.lordavia.common.adapter;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.classicpiano.cn.R;
import com.lordavia.panotron.AudioActivity;
import com.lordavia.panotron.utils.Audio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The songs of a list: tapping a row previews it (again to stop), its "use" button picks it. The
 * song already chosen is marked.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.Holder> {
    private final AudioActivity activity;
    private final OnAudioSelectListener listener;
    private final String selectedPath;
    private List<Audio> audios = new ArrayList<>();

    public AudioAdapter(AudioActivity activity, ViewGroup container, OnAudioSelectListener listener, int mode, boolean multiSelect, String selectedPath) {
        this.activity = activity;
        this.listener = listener;
        this.selectedPath = selectedPath;
    }

    public void setAudios(List<Audio> audios) {
        // Copies the list, so later changes to the caller's list do not reach the adapter without
        // a notify.
        this.audios = new ArrayList<>(audios);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Audio audio = audios.get(position);
        holder.title.setText(audio.getTitle());
        // Durations are in milliseconds; for example, 185000 ms gives 185 s, shown as "3:05" after
        // the artist.
        long seconds = audio.getDuration() / 1000;
        holder.info.setText(String.format(Locale.US, "%s  %d:%02d", audio.getArtist(), seconds / 60, seconds % 60));
        // A row without a path never matches, so it is never marked as chosen.
        holder.itemView.setSelected(audio.getPath() != null && audio.getPath().equals(selectedPath));
        holder.itemView.setOnClickListener(v -> preview(audio));
        holder.use.setOnClickListener(v -> listener.onAudioSelected(audio));
    }

    private void preview(Audio audio) {
        // Compared before stopPlaying, because stopping clears the current path; a tap on the row
        // that is playing therefore only stops it.
        boolean same = audio.getPath().equals(activity.getCurrentPath());
        stopPlaying();
        if (same) {
            return;
        }
        // Each preview gets a new player, since the previous one was released just above.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
            player.setDataSource(audio.getPath());
            // Playback starts only after the asynchronous preparation finishes, so loading never
            // blocks the main thread.
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnErrorListener((mp, what, extra) -> {
                // A player in error cannot be stopped, only released.
                activity.setMediaPlayer(null);
                activity.setCurrentPath(null);
                mp.release();
                return true;
            });
            // Handed to the activity before prepareAsync, so a stop or an error during preparation
            // can find the player and release it.
            activity.setMediaPlayer(player);
            activity.setCurrentPath(audio.getPath());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Clears whatever player and path the activity holds, then tells the user that the
            // preview failed.
            stopPlaying();
            Toast.makeText(activity, R.string.audio_preview_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void stopPlaying() {
        activity.releasePlayer();
        activity.setCurrentPath(null);
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    /**
     * Caches the row's views so that binding does no view lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView info;
        final View use;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_audio_title);
            info = itemView.findViewById(R.id.tv_audio_info);
            use = itemView.findViewById(R.id.btn_use);
        }
    }

    public interface OnAudioSelectListener {
        void onAudioSelected(Audio audio);
    }
}
