/*
 * Plays key samples through one shared SoundPool, records each press with its time, and mixes and
 * exports takes on background threads. load fills soundIds until release clears the loaded flag.
 * Between startRecording and saveRecording, playKey appends each press to notes. saveRecording
 * mixes a copy of the take into take.pcm. exportRecording then wraps that file in a WAV header,
 * using the sampleRate and firstNoteMillis left by the last mix, so an export depends on an
 * earlier successful save. Both background tasks post their callbacks to the main looper.
 */
package com.lordavia.panotron.storage;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.panotron.exception.AudioException;
import com.lordavia.panotron.numeric.ByteShortConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The piano sounds: the 88 samples R.raw.s01..s88 (16-bit mono PCM WAV, key 1 = A0) played on key
 * presses, and the recorder that mixes the samples of a take at their times into an audio file.
 */
public class ResourceLoader {
    private static final ResourceLoader instance = new ResourceLoader();
    private static final int KEYS = 88;

    private Context context;
    private SoundPool soundPool;
    private final int[] soundIds = new int[KEYS + 1];
    private volatile boolean loaded = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The take: {milliseconds since startRecording, key 1..88} for each press.
     */
    private final List<long[]> notes = new ArrayList<>();
    /**
     * recording and recordStart are only read or written inside synchronized (notes), together
     * with the list.
     */
    private boolean recording = false;
    private long recordStart;
    /**
     * Earliest note time of the last mix, in milliseconds. exportRecording uses it to cut the
     * silence before the first press.
     */
    private long firstNoteMillis;
    /**
     * Rate in Hz of the last WAV parsed. It stays zero until a sample is decoded from its WAV, and
     * every offset and the export header use it.
     */
    private int sampleRate;

    public static ResourceLoader getInstance() {
        return instance;
    }

    /**
     * Does nothing while already loaded. It keeps the application context, so the pool holds no
     * activity.
     */
    public synchronized void load(Context context) {
        if (loaded) {
            return;
        }
        this.context = context.getApplicationContext();
        soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        for (int key = 1; key <= KEYS; key++) {
            soundIds[key] = soundPool.load(this.context, rawId(key), 1);
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Afterwards isLoaded is false, and a later load builds a new pool and overwrites soundIds.
     */
    public synchronized void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        loaded = false;
    }

    /**
     * Looks the raw resource up by its zero-padded name: key 7 gives s07 and key 88 gives s88.
     */
    private int rawId(int key) {
        return context.getResources().getIdentifier(String.format(Locale.US, "s%02d", key), "raw", context.getPackageName());
    }

    /**
     * viewId is a key's view, R.id.sN_btn, which plays R.raw.sNN.
     */
    public void playKey(int viewId) {
        // The key number sits between the first character and the underscore, so "s12_btn" yields
        // 12.
        String name = context.getResources().getResourceEntryName(viewId);
        int key = Integer.parseInt(name.substring(1, name.indexOf('_')));
        // Read once into a local so a concurrent release cannot null it between the check and
        // play. After a release the press is still recorded but not heard.
        SoundPool pool = soundPool;
        if (pool != null) {
            pool.play(soundIds[key], 1, 1, 1, 0, 1);
        }
        synchronized (notes) {
            if (recording) {
                notes.add(new long[]{System.currentTimeMillis() - recordStart, key});
            }
        }
    }

    public void startRecording() {
        synchronized (notes) {
            notes.clear();
            recordStart = System.currentTimeMillis();
            recording = true;
        }
    }

    private File takeFile() {
        return new File(StoragePaths.getRecordTempDir(context), "take.pcm");
    }

    /**
     * Ends the take and mixes it, from the start of the recording, into the temporary folder.
     */
    public void saveRecording(final SoundCallbacks.SaveCallback callback) {
        // Copied under the lock, so later presses or a cancel cannot change the list while the
        // worker mixes it.
        final List<long[]> take;
        synchronized (notes) {
            recording = false;
            take = new ArrayList<>(notes);
        }
        new Thread(() -> {
            try {
                // An empty take is reported through onError, the same way as a failed read or
                // decode.
                if (take.isEmpty()) {
                    throw new AudioException("nothing was played");
                }
                writeFile(takeFile(), ByteShortConverter.shortArrayToBytes(mix(take), false));
                mainHandler.post(callback::onSaved);
            } catch (AudioException | IOException e) {
                mainHandler.post(callback::onError);
            }
        }).start();
    }

    /**
     * Works in two passes. The first decodes each distinct key once and takes the length as the
     * latest sample end. The second adds every sample at its offset into int sums, which have room
     * above the 16-bit range. Each sum is then clamped, so 40000 becomes 32767 and -40000 becomes
     * -32768.
     */
    private short[] mix(List<long[]> take) throws AudioException, IOException {
        short[][] samples = new short[KEYS + 1][];
        int length = 0;
        firstNoteMillis = Long.MAX_VALUE;
        for (long[] note : take) {
            int key = (int) note[1];
            if (samples[key] == null) {
                samples[key] = decoded(key);
            }
            // decoded always leaves sampleRate set, so offset is valid even for the first note.
            length = Math.max(length, offset(note[0]) + samples[key].length);
            firstNoteMillis = Math.min(firstNoteMillis, note[0]);
        }
        int[] sum = new int[length];
        for (long[] note : take) {
            short[] sample = samples[(int) note[1]];
            int start = offset(note[0]);
            for (int i = 0; i < sample.length; i++) {
                sum[start + i] += sample[i];
            }
        }
        short[] out = new short[length];
        for (int i = 0; i < length; i++) {
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[i]));
        }
        return out;
    }

    /**
     * Converts milliseconds to a sample index, computed in long before the cast: 1500 ms at 44100
     * Hz gives 66150.
     */
    private int offset(long millis) {
        return (int) (millis * sampleRate / 1000);
    }

    /**
     * The key's sample as PCM, decoded once from its WAV and kept in the decoded cache.
     */
    private short[] decoded(int key) throws AudioException, IOException {
        // The cache file is used only once sampleRate is known, because the rate is learned only
        // by parsing a WAV. Otherwise the WAV is parsed and the cache is rewritten.
        int rawId = rawId(key);
        File cache = new File(StoragePaths.getRawPcmPath(rawId, context));
        byte[] pcm;
        if (cache.exists() && sampleRate > 0) {
            pcm = readFile(cache);
        } else {
            try (InputStream in = context.getResources().openRawResource(rawId)) {
                pcm = readWavData(in);
            }
            writeFile(cache, pcm);
        }
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /**
     * Reads the 12-byte RIFF header, then walks chunks, each an 8-byte id plus a little-endian
     * size, until the data chunk, whose body it returns. If the input ends first, readFully throws
     * an EOFException.
     */
    private byte[] readWavData(InputStream stream) throws AudioException, IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] header = new byte[12];
        in.readFully(header);
        if (!new String(header, 0, 4, "US-ASCII").equals("RIFF") || !new String(header, 8, 4, "US-ASCII").equals("WAVE")) {
            throw new AudioException("not a WAV file");
        }
        byte[] chunkHeader = new byte[8];
        while (true) {
            in.readFully(chunkHeader);
            String id = new String(chunkHeader, 0, 4, "US-ASCII");
            int size = ByteBuffer.wrap(chunkHeader, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            byte[] body = new byte[size];
            in.readFully(body);
            if (id.equals("fmt ")) {
                ByteBuffer fmt = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                // In the fmt body, byte 0 is the audio format (1 means PCM), byte 2 the channel
                // count, byte 4 the sample rate and byte 14 the bits per sample.
                if (fmt.getShort(0) != 1 || fmt.getShort(2) != 1 || fmt.getShort(14) != 16) {
                    throw new AudioException("not 16-bit mono PCM");
                }
                sampleRate = fmt.getInt(4);
            } else if (id.equals("data")) {
                return body;
            }
            // RIFF pads odd-sized chunks to an even length, so the pad byte is skipped before the
            // next chunk header.
            if (size % 2 == 1) {
                in.skipBytes(1);
            }
        }
    }

    /**
     * Writes the mixed take as a WAV file named filename in the audio folder: the whole take, or
     * with exportAll false from the first note on.
     */
    public void exportRecording(final SoundCallbacks.ExportCallback callback, final String filename, final boolean exportAll) {
        new Thread(() -> {
            String path = null;
            try {
                byte[] take = readFile(takeFile());
                // Two bytes per sample: a first press at 500 ms and 44100 Hz skips 22050 samples,
                // which is 44100 bytes.
                int from = exportAll ? 0 : offset(firstNoteMillis) * 2;
                File out = new File(StoragePaths.getAudiosDir(context), filename + ".wav");
                try (OutputStream os = new FileOutputStream(out)) {
                    os.write(wavHeader(take.length - from));
                    os.write(take, from, take.length - from);
                }
                // The take file is removed only after a successful write. On an IOException it
                // stays, and the callback gets null.
                takeFile().delete();
                path = out.getAbsolutePath();
            } catch (IOException e) {
                path = null;
            }
            final String result = path;
            mainHandler.post(() -> callback.onExported(result));
        }).start();
    }

    /**
     * Builds a 44-byte mono 16-bit PCM header. The RIFF size is 36 header bytes plus the data, the
     * byte rate is sampleRate * 2 (88200 at 44100 Hz) and the block align is 2.
     */
    private byte[] wavHeader(int dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataLength);
        return header.array();
    }

    public void cancelSave() {
        takeFile().delete();
        synchronized (notes) {
            notes.clear();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
