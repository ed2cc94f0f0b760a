/* Stand-in for the outside image loader's display options: placeholder while loading (a(int)),
 * image on failure (b(int)), decode config, and switches that the loader accepts (cache flags and
 * the scale mode; Volley's own cache serves the requests). Built by c_2.a_2. */
package com.c.a.b;

import android.graphics.Bitmap;

import com.c.a.b.a.d;

public class c_2 {
    final int loadingImage;
    final int failImage;
    final Bitmap.Config config;

    private c_2(a_2 builder) {
        loadingImage = builder.loadingImage;
        failImage = builder.failImage;
        config = builder.config;
    }

    public static class a_2 {
        private int loadingImage;
        private int failImage;
        private Bitmap.Config config = Bitmap.Config.ARGB_8888;

        /** 加载中显示的图片 */
        public a_2 a(int drawableRes) {
            loadingImage = drawableRes;
            return this;
        }

        /** 加载失败显示的图片 */
        public a_2 b(int drawableRes) {
            failImage = drawableRes;
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        /** 内存缓存开关（由 Volley 的缓存承担） */
        public a_2 a() {
            return this;
        }

        /** 磁盘缓存开关（由 Volley 的缓存承担） */
        public a_2 b() {
            return this;
        }

        /** 缩放方式（按原图解码） */
        public a_2 a(d scaleType) {
            return this;
        }

        public c_2 c() {
            return new c_2(this);
        }
    }
}
