/*
 * Stand-in for an image loader's target, under its shrunk name: a(bitmap, from) on success,
 * a() on failure. Requests are handed on to Picasso (see r).
 */
package com.b.a;

import android.graphics.Bitmap;

public interface y {
    void a(Bitmap bitmap, r.d from);

    void a();
}
