package com.daltenia.AppLock;

/**
 * One lock-screen wallpaper: the full image, its thumbnail, and whether it is on the device.
 */
public class BgImageModel {
    public String imageUrl;
    public String thumbUrl;
    public boolean isAvailable;

    public BgImageModel(String imageUrl, String thumbUrl, boolean isAvailable) {
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
        this.isAvailable = isAvailable;
    }
}
