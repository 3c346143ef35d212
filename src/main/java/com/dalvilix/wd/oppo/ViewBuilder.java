/*
 * Fluent helper over a root view. id or find selects a descendant as the current view, which is
 * the root until then. visibility, text, clicked and image act on that selection and silently do
 * nothing when it is null or of the wrong type. Each setter returns the builder so calls chain,
 * and getView or build returns the current selection. image downloads on a new thread and posts
 * the bitmap back to the main looper.
 */
package com.dalvilix.wd.oppo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvilix.cloudconfig.oppo.SdkLogger;

import java.io.InputStream;
import java.net.URL;

/**
 * 选中布局中的一个View(id/find)后设置它；text 只作用于 TextView
 */
public class ViewBuilder {

    private static final String TAG = "ViewBuilder";

    private final View root;
    private View view;

    public ViewBuilder(View root) {
        this.root = root;
        this.view = root;
    }

    public ViewBuilder id(int id) {
        // A missing id makes view null, and later setters skip until another id is selected.
        view = root.findViewById(id);
        return this;
    }

    public ViewBuilder find(int id) {
        return id(id);
    }

    public ViewBuilder visibility(int visibility) {
        if (view != null) view.setVisibility(visibility);
        return this;
    }

    public ViewBuilder setVisibility(int visibility) {
        return visibility(visibility);
    }

    public ViewBuilder text(String text) {
        if (view instanceof TextView) ((TextView) view).setText(text);
        return this;
    }

    public ViewBuilder setText(String text) {
        return text(text);
    }

    public ViewBuilder clicked(View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
        return this;
    }

    public ViewBuilder setOnClickListener(View.OnClickListener listener) {
        return clicked(listener);
    }

    /**
     * 在子线程下载图片，下载完成后在主线程设置到 ImageView
     */
    public ViewBuilder image(final String url, boolean memCache, boolean fileCache) {
        // A non-ImageView selection or an empty URL returns at once, without starting a thread.
        if (!(view instanceof ImageView) || TextUtils.isEmpty(url)) {
            return this;
        }
        // The ImageView is captured now, so a later id call does not change which view receives
        // the image.
        final ImageView imageView = (ImageView) view;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream returns null for data it cannot decode, and that null is then
                    // set as the bitmap.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Views must be changed on the main thread, so the bitmap is posted there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Network and decode errors are only logged, and the view keeps its previous
                    // image.
                    SdkLogger.e(TAG, "image---url:" + url + ", Exception:" + e);
                }
            }
        }).start();
        return this;
    }

    public ViewBuilder loadImage(String url, boolean memCache, boolean fileCache) {
        return image(url, memCache, fileCache);
    }

    public View getView() {
        return view;
    }

    public View build() {
        return getView();
    }
}
