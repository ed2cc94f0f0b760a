/* Stand-in for the outside image loader: a(uri, view, options, listener) fetches and decodes the
 * image with a Volley ImageRequest on BaseApplication's queue, sets it into the view and then calls
 * the listener on the main thread. A view given a newer uri meanwhile ignores the older reply. */
package com.c.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.c.a.b.a.c;
import com.obdera.frame.activity.BaseApplication;

import java.util.Map;
import java.util.WeakHashMap;

public class d_2 {
    private static final d_2 instance = new d_2();
    /** 每个视图最近一次要显示的地址 */
    private final Map<View, String> latest = new WeakHashMap<View, String>();

    public static d_2 a() {
        return instance;
    }

    public void a(final String uri, final ImageView view, final c_2 options, final c listener) {
        latest.put(view, uri);
        if (options.loadingImage != 0) {
            view.setImageResource(options.loadingImage);
        }
        BaseApplication.getInstance().addToRequestQueue(new ImageRequest(uri, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (uri.equals(latest.get(view))) {
                    latest.remove(view);
                    view.setImageBitmap(bitmap);
                    listener.a(uri, view, bitmap);
                }
            }
        }, 0, 0, options.config, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (uri.equals(latest.get(view))) {
                    latest.remove(view);
                    if (options.failImage != 0) {
                        view.setImageResource(options.failImage);
                    }
                }
            }
        }));
    }
}
