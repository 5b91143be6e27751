// Stand-in for Picasso: downloads an image off the main thread, decodes it and hands the bitmap
// to a Target or an ImageView on the main thread, showing the placeholder first. No cache.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Picasso {
    public enum LoadedFrom { NETWORK }

    private static final Picasso INSTANCE = new Picasso();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The shared instance. */
    public static Picasso h() {
        return INSTANCE;
    }

    /** A request for the image at the given address. */
    public RequestCreator k(String url) {
        return new RequestCreator(url);
    }

    public class RequestCreator {
        private final String url;
        private int placeholder;

        RequestCreator(String url) {
            this.url = url;
        }

        /** Fits the image to its view: the view scales it already. */
        public RequestCreator d() {
            return this;
        }

        /** Crops the image to its view: the view scales it already. */
        public RequestCreator a() {
            return this;
        }

        /** The drawable shown while the image loads. */
        public RequestCreator i(int placeholderRes) {
            placeholder = placeholderRes;
            return this;
        }

        /** Loads the image into the view. */
        public void f(final ImageView view) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            h(new Target() {
                @Override
                public void c(Bitmap bitmap, LoadedFrom from) {
                    view.setImageBitmap(bitmap);
                }

                @Override
                public void b(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void a(Drawable placeHolderDrawable) {
                }
            });
        }

        /** Loads the image and hands it to the target. */
        public void h(final Target target) {
            target.a(null);
            executor.execute(() -> {
                Bitmap bitmap = null;
                Exception error = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        error = new IOException("Not an image: " + url);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap loaded = bitmap;
                final Exception failure = error;
                mainHandler.post(() -> {
                    if (failure == null) {
                        target.c(loaded, LoadedFrom.NETWORK);
                    } else {
                        target.b(failure, null);
                    }
                });
            });
        }
    }
}
