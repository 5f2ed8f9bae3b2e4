/*
 * Shows a picture enlarged over the screen and closes it on a tap beside it. A local picture is
 * shown at once. A remote one is downloaded on a background thread and handed back to the view's
 * thread with post. Both kinds go through grow, which makes the container and the big image
 * visible and scales the image up from the thumbnail's width to full size. The container's click
 * listener, set in the constructor, always leads to hide.
 */
package com.lordavia.commonui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.commonapi.UserManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a picture enlarged over the screen, growing out of its thumbnail; a tap beside it closes
 * it.
 */
public class ImageAttachmentHelper {
    private final ViewGroup container;
    private final ImageView bigImage;
    private final int durationMs;

    /**
     * The container is the area around the picture, so a tap outside the picture closes it without
     * animation.
     */
    public ImageAttachmentHelper(ViewGroup container, ImageView bigImage, int durationMs) {
        this.container = container;
        this.bigImage = bigImage;
        this.durationMs = durationMs;
        container.setOnClickListener(v -> hide());
    }

    public void showPreview(View thumb, Uri uri) {
        // The local picture is set before grow runs, so it is already in place when the animation
        // starts.
        bigImage.setImageURI(uri);
        grow(thumb);
    }

    /**
     * url is an object name in the cloud store, or a whole address.
     */
    public void showImage(View thumb, String url) {
        // Any address starting with "http", including "https", is used as it is. Any other value
        // is appended to the base address from the config.
        String address = url.startsWith("http") ? url : UserManager.getInstance().getConfig().getHuaweiFeedbackBaseBosUrl() + url;
        // The view grows before the download ends, so it shows whatever it held before until the
        // bitmap arrives.
        grow(thumb);
        // The download runs off the main thread. The results are posted back because views may
        // only be changed on their own thread.
        new Thread(() -> {
            try (InputStream in = new URL(address).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                bigImage.post(() -> bigImage.setImageBitmap(bitmap));
            } catch (IOException e) {
                // A failed download closes the view, so a blank enlarged picture is not left open.
                bigImage.post(this::hide);
            }
        }).start();
    }

    private void grow(View thumb) {
        container.setVisibility(View.VISIBLE);
        bigImage.setVisibility(View.VISIBLE);
        // Example: a thumbnail 200 px wide in a container 1000 px wide gives 0.2, which animates
        // to 1. Before layout the container's width is 0; the scale is then 1, so the picture
        // appears at full size without growing.
        float scale = container.getWidth() == 0 ? 1 : (float) thumb.getWidth() / container.getWidth();
        bigImage.setScaleX(scale);
        bigImage.setScaleY(scale);
        bigImage.animate().scaleX(1).scaleY(1).setDuration(durationMs).start();
    }

    public void hide() {
        bigImage.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
    }
}
