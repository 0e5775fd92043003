/*
 * Entry point holding one lazily created ImageManager shared by every x.image() call.
 */
package com.melvilia.dyhelper.sdk.http.xutils;

/**
 * xUtils 形式的入口，这里只有图片加载。
 */
public class x {
    private static ImageManager imageManager;

    public static ImageManager image() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }
}
