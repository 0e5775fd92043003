/*
 * Display options for ImageManager; only the scale type takes effect, defaulting to FIT_CENTER.
 */
package com.melvilia.dyhelper.sdk.http.xutils.image;

import android.widget.ImageView;

public class ImageOptions {
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        //GIF 只显示第一帧
        public Builder setIgnoreGif(boolean ignoreGif) {
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        /**
         * Returns the same instance each time, so later setter calls also change options already
         * built.
         */
        public ImageOptions build() {
            return options;
        }
    }
}
