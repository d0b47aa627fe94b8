package com.fenvilin.smart.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenvilin.smart.common.Media;
import com.fenvilin.smart.entity.Constants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of phone pictures and videos off the main thread, at ALBUM_THUMB_SIZE pixels
 * high, and keeps the most recent ones (an eighth of the heap) until clearImgMemory. A view recycled for another file before its
 * thumbnail is ready gets only the thumbnail of the file it shows last.
 */
public class FileIconLoader {

    public interface IconLoadFinishListener {
        void onIconLoadFinished(ImageView view);
    }

    private IconLoadFinishListener mIconLoadListener;

    private ExecutorService mLoaderThreads;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Touched only on the main thread. Thumbnails pushed out are left to the garbage collector,
     * since a view may still show them.
     */
    private LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * The path each view is waiting for; a loader thread compares against it.
     */
    private Map<ImageView, String> mPendingRequests = new ConcurrentHashMap<ImageView, String>();

    /**
     * threadCount loader threads share the requests.
     */
    public FileIconLoader(Context context, IconLoadFinishListener listener, int threadCount) {
        mIconLoadListener = listener;
        mLoaderThreads = Executors.newFixedThreadPool(threadCount);
    }

    /**
     * Shows the thumbnail of path in view. True when it was already loaded and is shown at once;
     * false when it is being loaded, or when the category has no thumbnail (only pictures and
     * videos have one). id is not used: thumbnails are made from the file itself.
     */
    public boolean loadIcon(final ImageView view, final String path, long id, final FileCategoryHelper.FileCategory category) {
        Bitmap cached = mImageCache.get(path);
        if (cached != null) {
            mPendingRequests.remove(view);
            view.setImageBitmap(cached);
            return true;
        }
        if (category != FileCategoryHelper.FileCategory.Picture
                && category != FileCategoryHelper.FileCategory.Video) {
            mPendingRequests.remove(view);
            return false;
        }

        mPendingRequests.put(view, path);
        mLoaderThreads.execute(new Runnable() {
            @Override
            public void run() {
                // Skipped when the view has moved on to another file meanwhile.
                if (!path.equals(mPendingRequests.get(view))) {
                    return;
                }
                final Bitmap bitmap;
                if (category == FileCategoryHelper.FileCategory.Picture) {
                    bitmap = Media.createThumb(path, Constants.ALBUM_THUMB_SIZE);
                } else {
                    bitmap = Media.createVideoThumb(path, Constants.ALBUM_THUMB_SIZE);
                }
                if (bitmap == null) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // clearImgMemory may have run while this was queued.
                        if (mLoaderThreads.isShutdown()) {
                            bitmap.recycle();
                            return;
                        }
                        mImageCache.put(path, bitmap);
                        if (path.equals(mPendingRequests.get(view))) {
                            mPendingRequests.remove(view);
                            view.setImageBitmap(bitmap);
                            mIconLoadListener.onIconLoadFinished(view);
                        }
                    }
                });
            }
        });
        return false;
    }

    /**
     * Stops loading and frees every thumbnail. The loader cannot be used afterwards.
     */
    public void clearImgMemory() {
        mLoaderThreads.shutdownNow();
        mPendingRequests.clear();
        for (Bitmap bitmap : mImageCache.snapshot().values()) {
            bitmap.recycle();
        }
        mImageCache.evictAll();
    }
}
