/*
 * Uploads a file or a content URI to a given URL with one HTTP PUT each, reporting progress and
 * the outcome through Uploader.Callback. Both upload methods wrap their work in a Runnable and
 * hand it to dispatch. put streams the body, reports progress, then calls onComplete or onFailure.
 * No callback is posted to the main thread, so a listener that updates views must switch threads
 * itself.
 */
package upload;

import android.net.Uri;
import android.os.Looper;

import com.lordavia.common.MyApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Puts files into the cloud object store, each at its URL. Called on a worker thread it uploads
 * there and reports before returning; called on the main thread it uploads on a thread of its own
 * and reports from that thread.
 */
public class UploadClient {
    private static final UploadClient instance = new UploadClient();

    public static UploadClient getInstance() {
        return instance;
    }

    public void upload(String url, File file, Uploader.Callback callback) {
        Runnable task = () -> {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                // The file is streamed, with its length read up front for the Content-Length.
                put(url, in, file.length(), callback);
            } catch (IOException e) {
                callback.onFailure();
            }
        };
        dispatch(task);
    }

    public void upload(String url, Uri uri, Uploader.Callback callback) {
        Runnable task = () -> {
            try (InputStream in = MyApp.getContext().getContentResolver().openInputStream(uri)) {
                // The content is read into memory first, so its byte count is known before the
                // fixed-length request starts.
                byte[] data = readAll(in);
                put(url, new ByteArrayInputStream(data), data.length, callback);
            } catch (IOException | RuntimeException e) {
                callback.onFailure();
            }
        };
        dispatch(task);
    }

    private static void dispatch(Runnable task) {
        // Android forbids network calls on the main thread, so that case gets its own thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void put(String url, InputStream in, long length, Uploader.Callback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // Fixed-length mode sends a Content-Length and streams without buffering the body, so
            // the bytes written must match length.
            connection.setFixedLengthStreamingMode(length);
            byte[] buffer = new byte[8192];
            long sent = 0;
            try (OutputStream out = connection.getOutputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // Percent of bytes sent: 8192 of 20000 gives 40. The zero check keeps a zero
                    // length from being used as a divisor.
                    callback.onProgress(length == 0 ? 100 : (int) (sent * 100 / length));
                }
            }
            // Any 2xx status counts as success, since for example 204 / 100 is 2.
            if (connection.getResponseCode() / 100 == 2) {
                callback.onComplete();
            } else {
                callback.onFailure();
            }
        } finally {
            // Runs in finally, so the connection is also released when an IOException propagates
            // to the caller, which then reports onFailure.
            connection.disconnect();
        }
    }
}
