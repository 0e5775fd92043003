/*
 * Shows a poster dialog. onCreate wires the poster and close buttons, then downloads the poster
 * image on a background thread and sets it on the UI thread once decoding succeeds. A tap on the
 * poster dismisses the dialog and opens jumpUrl.
 */
package com.melvilia.gamesdk.c.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.PageJumpUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * 登录后的推荐海报：点图跳转，可关闭
 */
public class RecommendDialog extends BaseDialog {
    private String posterUrl;
    private String jumpUrl;

    public RecommendDialog(Activity activity, String posterUrl, String jumpUrl) {
        super(activity);
        this.posterUrl = posterUrl;
        this.jumpUrl = jumpUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_recommend_layout"));
        // Declared final so the download thread can post back to it.
        final ImageView posterIv = findId("poster_iv");
        posterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the jump; with an empty jumpUrl it simply closes.
                dismiss();
                PageJumpUtils.jump(getActivity(), jumpUrl);
            }
        });
        findId("close_iv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The network read runs off the main thread; the view's post() moves the decoded bitmap
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(posterUrl).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data that is not an image, and the poster then
                    // stays blank.
                    if (bitmap != null) {
                        posterIv.post(new Runnable() {
                            @Override
                            public void run() {
                                posterIv.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // URL and network errors are printed, and the dialog stays open without an
                    // image.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
