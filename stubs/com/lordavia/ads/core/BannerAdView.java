package com.lordavia.ads.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's ad SDK: a banner that shows a placeholder once loaded.
 */
public class BannerAdView extends FrameLayout {
    private final BannerAdService.BannerStyle style;

    public BannerAdView(Context context, BannerAdService.BannerStyle style) {
        super(context);
        this.style = style;
    }

    public void loadAd() {
        removeAllViews();
        addView(AdPlaceholder.create(getContext(), style.getWidth(), style.getHeight()));
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        removeAllViews();
    }
}
