// Stand-in for Picasso's Target: told when an image is loading, loaded or failed.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface Target {
    /** The image is loaded. */
    void c(Bitmap bitmap, Picasso.LoadedFrom from);

    /** The image failed to load. */
    void b(Exception e, Drawable errorDrawable);

    /** The image is about to load. */
    void a(Drawable placeHolderDrawable);
}
