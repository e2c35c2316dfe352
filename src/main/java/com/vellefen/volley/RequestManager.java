package com.vellefen.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.vellefen.plus.WApplication;

import java.io.File;

/**
 * Image loading of the older screens, on Volley's ImageLoader: the downloaded files are kept on
 * disk, the decoded bitmaps in memory (an eighth of the heap). While loading is off (setLoad(false),
 * e.g. while a list scrolls) only bitmaps already in memory are shown and nothing is fetched;
 * the others get the listener's default image. Call on the main thread.
 */
public class RequestManager {

    private static RequestQueue sQueue;
    private static ImageLoader sImageLoader;
    private static LruCache<String, Bitmap> sMemoryCache;
    private static boolean sLoad = true;

    private static ImageLoader getImageLoader() {
        if (sImageLoader == null) {
            Context context = WApplication.getContext();
            sQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "images")),
                    new BasicNetwork(new HurlStack()));
            sQueue.start();
            sMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
            sImageLoader = new ImageLoader(sQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String key) {
                    return sMemoryCache.get(key);
                }

                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    sMemoryCache.put(key, bitmap);
                }
            });
        }
        return sImageLoader;
    }

    /**
     * Loads the image at url into the listener. The returned container cancels the load.
     */
    public static ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener) {
        ImageLoader loader = getImageLoader();
        if (TextUtils.isEmpty(url) || (!sLoad && !loader.isCached(url, 0, 0))) {
            ImageLoader.ImageContainer empty = loader.new ImageContainer(null, url, null, listener);
            listener.onResponse(empty, true);
            return empty;
        }
        return loader.get(url, listener);
    }

    public static ImageLoader.ImageListener getImageListener(ImageView view) {
        return getImageListener(view, null, null);
    }

    /**
     * Puts the bitmap into view once it is there; until then defaultImage, on failure errorImage
     * (a null one leaves the view as it is).
     */
    public static ImageLoader.ImageListener getImageListener(final ImageView view, final Drawable defaultImage,
                                                             final Drawable errorImage) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImage != null) {
                    view.setImageDrawable(defaultImage);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImage != null) {
                    view.setImageDrawable(errorImage);
                }
            }
        };
    }

    /**
     * Turns fetching on or off; off, only images already in memory are shown.
     */
    public static void setLoad(boolean load) {
        sLoad = load;
    }

    /**
     * Empties the memory cache.
     */
    public static void clear() {
        if (sMemoryCache != null) {
            sMemoryCache.evictAll();
        }
    }

    /**
     * Deletes the downloaded files.
     */
    public static void clearDiskCache() {
        if (sQueue != null) {
            sQueue.getCache().clear();
        }
    }
}
