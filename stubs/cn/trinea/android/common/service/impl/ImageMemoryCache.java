/*
 * Stand-in for Trinea android-common's ImageMemoryCache (cn.trinea.android.common.service.impl), which no
 * registry here serves. get(url, view) answers from memory at once, else fetches the image over HTTP on a
 * background thread, keeps it in memory and tells the listener on the main thread.
 */
package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.trinea.android.common.entity.FailedReason;

public class ImageMemoryCache {

    public interface OnImageCallbackListener {
        void onPreGet(String imageUrl, View view);

        void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

        void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);

        void onGetNotInCache(String imageUrl, View view);
    }

    private static final int TIMEOUT = 15000;
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Views waiting for each URL being fetched; touched on the main thread only. */
    private final Map<String, List<View>> waiting = new HashMap<String, List<View>>();
    private OnImageCallbackListener onImageCallbackListener;

    public void setOnImageCallbackListener(OnImageCallbackListener listener) {
        onImageCallbackListener = listener;
    }

    /** Called on the main thread. Returns whether the image was in memory (the listener has it then). */
    public boolean get(final String imageUrl, View view) {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        if (onImageCallbackListener != null) {
            onImageCallbackListener.onPreGet(imageUrl, view);
        }
        Bitmap bitmap = cache.get(imageUrl);
        if (bitmap != null) {
            if (onImageCallbackListener != null) {
                onImageCallbackListener.onGetSuccess(imageUrl, bitmap, view, true);
            }
            return true;
        }
        if (onImageCallbackListener != null) {
            onImageCallbackListener.onGetNotInCache(imageUrl, view);
        }
        List<View> views = waiting.get(imageUrl);
        if (views != null) {
            views.add(view);
            return false;
        }
        views = new ArrayList<View>();
        views.add(view);
        waiting.put(imageUrl, views);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                Throwable error = null;
                try {
                    loaded = load(imageUrl);
                } catch (Exception | OutOfMemoryError e) {
                    error = e;
                }
                final Bitmap image = loaded;
                final FailedReason reason = error == null ? null : new FailedReason(error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(imageUrl, image, reason);
                    }
                });
            }
        });
        return false;
    }

    private void deliver(String imageUrl, Bitmap image, FailedReason reason) {
        if (image != null) {
            cache.put(imageUrl, image);
        }
        for (View view : waiting.remove(imageUrl)) {
            if (onImageCallbackListener == null) {
                continue;
            }
            if (image != null) {
                onImageCallbackListener.onGetSuccess(imageUrl, image, view, false);
            } else {
                onImageCallbackListener.onGetFailed(imageUrl, null, view, reason);
            }
        }
    }

    private static Bitmap load(String imageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + imageUrl);
            }
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("not an image: " + imageUrl);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
