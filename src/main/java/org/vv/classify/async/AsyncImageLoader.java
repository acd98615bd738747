package org.vv.classify.async;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from the bundled data folder (org/vv/data, the one DataLoader reads) on a worker
 * thread. A loaded image is cached, and later calls for the same name return it at once.
 */
public class AsyncImageLoader {
    /** Only touched on the UI thread: the worker posts its result before caching it. */
    private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns the cached image, or null after starting a load whose result reaches the callback on
     * the UI thread. An image that cannot be read never calls back.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        SoftReference<Drawable> softReference = imageCache.get(imageUrl);
        if (softReference != null && softReference.get() != null) {
            return softReference.get();
        }
        new Thread(() -> {
            final Drawable drawable = loadImageFromData(imageUrl);
            if (drawable == null) {
                return;
            }
            handler.post(() -> {
                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                imageCallback.imageLoaded(drawable, imageUrl);
            });
        }).start();
        return null;
    }

    private Drawable loadImageFromData(String imageUrl) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("org/vv/data/" + imageUrl)) {
            return in == null ? null : Drawable.createFromStream(in, imageUrl);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
