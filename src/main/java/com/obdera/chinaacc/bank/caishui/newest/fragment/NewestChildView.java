/*
 * Turns one banner item into a clickable image for the carousel. The constructor builds the
 * image-loading options and inflates a detached layout. bindImage() then finds the ImageView,
 * starts the image load or shows an error drawable, and attaches the click handler. refresh()
 * redraws the image. Callers use only getView(), the ImageView, as a pager page.
 */
package com.obdera.chinaacc.bank.caishui.newest.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.app.util.ImageLoadHelper.FadeInImageListener;
import com.obdera.chinaacc.bank.caishui.newest.banner.BannerItem;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.frame.util.StringUtils;

public class NewestChildView extends View {
    private BannerItem banner;
    private DisplayImageOptions displayOptions;
    private FadeInImageListener displayListener;
    int position;
    private Activity activity;
    private View rootView;
    private ImageView imageView;

    /**
     * 构造方法，调用方法创建子视图
     */
    public NewestChildView(Context context, BannerItem banner, int position) {
        super(context);
        // The context must be an Activity: the cast fails otherwise, and the click handler starts
        // the detail screen from it.
        this.activity = (Activity) context;
        this.position = position;
        this.banner = banner;
        // RGB_565 stores each pixel in two bytes with no alpha. Images are cached in memory and on
        // disk and scaled exactly to the view.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY).build();
        displayListener = new FadeInImageListener();
        // Inflated with no parent, so the layout root is attached nowhere; only the ImageView
        // inside it is handed out.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_childview, null, false);
        bindImage();
        refresh();
    }

    /**
     * 获取子视图
     *
     * @return View
     */
    public ImageView getView() {
        return imageView;
    }

    public void bindImage() {
        imageView = (ImageView) rootView.findViewById(R.id.child_img);
        String imgPath = banner.getImgUrl();
        // A null or empty image URL skips the network load and sets the error drawable as the
        // background.
        if (StringUtils.isEmpty(imgPath)) {
            imageView.setBackgroundResource(R.drawable.load_err);
        } else {
            ImageLoader.getInstance().displayImage(imgPath, imageView, displayOptions, displayListener);
        }
        // Same rule as the single-banner case: only banners with a link open the detail page, with
        // the banner id as law id and the link as file path.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = banner.getLinkUrl();
                if (!StringUtils.isEmpty(url)) {
                    LawDetail law = new LawDetail();
                    law.setLawId(banner.getBannerId());
                    law.setFilePath(url);
                    Intent intent = new Intent(activity, ListItemInfoActivity.class);
                    intent.putExtra("lawEntity", law);
                    activity.startActivity(intent);
                }
            }
        });
        refresh();
    }

    /**
     * Needs imageView to have been set by bindImage() first, since the field is null before that.
     * Drops the cached drawing and asks for a redraw.
     */
    public void refresh() {
        imageView.destroyDrawingCache();
        imageView.invalidate();
    }
}
