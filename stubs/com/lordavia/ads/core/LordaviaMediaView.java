package com.lordavia.ads.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's ad SDK: a native ad view that plays media.
 */
public class LordaviaMediaView extends FrameLayout {
    private MediaViewListener listener;

    public LordaviaMediaView(Context context) {
        super(context);
    }

    public void setLordaviaMediaViewListener(MediaViewListener listener) {
        this.listener = listener;
    }

    public interface MediaViewListener {
    }
}
