/* Stand-in for the outside image loader's listener adapter: empty default of the "loaded" callback. */
package com.c.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public class h implements c {
    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }
}
