/*
 * Keeps one process-wide instance, made lazily from the application context so that no activity is
 * held, and puts each URL on OkHttp's asynchronous queue. The callback runs on an OkHttp worker
 * thread, not on the main thread.
 */
package com.zenmebex.android.widget;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fetches images through one HTTP client whose disk cache lives in the app's cache directory, so
 * an image fetched once is there when it is shown.
 */
public class ImageLoader {
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes, the most the on-disk response cache may hold.
     */
    static final long CACHE_SIZE = 20 * 1024 * 1024;
    static ImageLoader instance;

    final OkHttpClient client;

    ImageLoader(Context context) {
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "images"), CACHE_SIZE))
                .build();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void asyncRequest(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
