/*
 * Hands out fixed-size bitmaps wrapped in IManagedBitmap handles, reusing bitmaps returned to a
 * bounded synchronized pool before allocating new ones. A caller gets a handle from getBitmap,
 * draws into its bitmap and calls the handle's recycle to give it back. The pool's own recycle
 * frees every pooled bitmap, and after that, handles free their bitmaps on return instead of
 * pooling them. Pool access and the recycled check share the BitmapPool monitor.
 */
package com.jalteren.sdk.ui.util;

import android.graphics.Bitmap;
import android.support.v4.util.Pools;

import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapPool {

    public interface IManagedBitmap {
        Bitmap getBitmap();
        void recycle();
    }

    /**
     * Holds at most size idle bitmaps; every one came from this pool, so each matches width,
     * height and config.
     */
    protected final Pools.SynchronizedPool<Bitmap> pool;
    protected final int width;
    protected final int height;
    protected final Bitmap.Config config;
    protected final AtomicBoolean recycled;

    public BitmapPool(int size, int width, int height) {
        this(size, width, height, Bitmap.Config.ARGB_8888);
    }

    public BitmapPool(int size,int width, int height, Bitmap.Config config) {
        this.pool = new Pools.SynchronizedPool<>(size);
        this.width = width;
        this.height = height;
        this.config = config;
        this.recycled = new AtomicBoolean(false);
    }

    public synchronized void recycle() {
        // compareAndSet lets only the first call drain the pool; later calls do nothing, and an
        // empty pool exits after one null acquire.
        if(recycled.compareAndSet(false, true)) {
            Bitmap bitmap = pool.acquire();
            do {
                if(bitmap != null) {
                    bitmap.recycle();
                    bitmap = pool.acquire();
                }
            } while(bitmap != null);
        }
    }

    public synchronized IManagedBitmap getBitmap() {
        Bitmap b = pool.acquire();
        if(b != null) {
            return new ManagedBitmapImpl(b);
        } else {
            return new ManagedBitmapImpl(Bitmap.createBitmap(width, height, config));
        }
    }

    private class ManagedBitmapImpl implements IManagedBitmap {
        private final Bitmap bitmap;
        protected ManagedBitmapImpl(Bitmap b) {
            this.bitmap = b;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public void recycle() {
            synchronized (BitmapPool.this) {
            if(recycled.get()) {
                bitmap.recycle();
            } else {
                // release returns false when the pool already holds size bitmaps, so the surplus
                // bitmap is freed at once.
                if(!pool.release(bitmap)) {
                    bitmap.recycle();
                }
            }
            }
        }
    }
}
