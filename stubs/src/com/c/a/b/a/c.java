/* Stand-in for the outside image loader's listener: a(uri, view, bitmap) when the image is shown. */
package com.c.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public interface c {
    void a(String imageUri, View view, Bitmap loadedImage);
}
