package com.melvilia.dyhelper.sdk.http.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melvilia.dyhelper.sdk.http.Request;
import com.melvilia.dyhelper.sdk.http.xutils.image.ImageOptions;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载：res://资源id 直接设置；http 地址在子线程下载解码，回主线程设置。
 */
public class ImageManager {

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bind(final ImageView view, final String url, ImageOptions options) {
        if (options != null) {
            // Only the scale type is applied, before loading starts.
            view.setScaleType(options.scaleType);
        }
        if (url.startsWith("res://")) {
            view.setImageResource(Integer.parseInt(url.substring(6)));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Request.toUrl(url)).openConnection();
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A body that does not decode gives null and leaves the view unchanged;
                    // network errors are only logged.
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
