package com.lordavia.ads.core;

import android.content.Context;

/**
 * Stand-in for the maker's ad SDK: banner views of a given size.
 */
public interface BannerAdService {
    BannerAdView createBannerAdView(Context context, BannerStyle style, String adType);

    class BannerStyle {
        public static final BannerStyle BANNER = new BannerStyle(320, 50);
        private int width;
        private int height;

        public BannerStyle(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
