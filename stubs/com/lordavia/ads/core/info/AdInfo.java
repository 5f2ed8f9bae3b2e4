package com.lordavia.ads.core.info;

/**
 * Stand-in for the maker's ad SDK: one native ad unit, its network and its size in pixels.
 */
public class AdInfo {
    public enum AdType { TYPE_FACEBOOK_ALL, TYPE_FACEBOOK_SMALL, TYPE_GDTUnion }

    private final String posId;
    private final AdType type;
    private final int width;
    private final int height;

    public AdInfo(String posId, AdType type, int width, int height) {
        this.posId = posId;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public AdType getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
