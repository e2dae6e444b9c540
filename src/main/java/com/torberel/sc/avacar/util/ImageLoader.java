/*
 * Wraps Glide for the app's images, with the overload chosen by the view's declared type and by
 * the third argument. A resource id on an ImageView goes through Glide, while on a plain View it
 * becomes the background. A URL loads with no options, with given options, or with a listener that
 * reports the outcome to an ImageLoadCallback.
 */
package com.torberel.sc.avacar.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.torberel.sc.avacar.R;

/**
 * Loads images into views through Glide.
 */
public class ImageLoader {

    /** Avatars: the default user icon while loading and when the load fails. */
    public static final RequestOptions defaultOption = new RequestOptions()
            .placeholder(R.mipmap.avacar_user_default_icon)
            .error(R.mipmap.avacar_user_default_icon);

    public interface ImageLoadCallback {
        void onLoadSuccess();

        void onLoadFailed();
    }

    /**
     * Overloads are chosen by the declared type at compile time, so an ImageView passed through a
     * View-typed reference reaches the background variant instead.
     */
    public static void load(ImageView view, int resId) {
        Glide.with(view).load(resId).into(view);
    }

    /** A plain view shows the resource as its background. */
    public static void load(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void load(ImageView view, String url) {
        // The cast picks the options overload; a bare null would match both that and the callback
        // overload.
        load(view, url, (RequestOptions) null);
    }

    /** Null options load with Glide's defaults. */
    public static void load(ImageView view, String url, RequestOptions options) {
        if (options == null) {
            Glide.with(view).load(url).into(view);
        } else {
            Glide.with(view).load(url).apply(options).into(view);
        }
    }

    public static void load(ImageView view, String url, final ImageLoadCallback callback) {
        Glide.with(view).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A null callback is allowed; the load still runs.
                if (callback != null) {
                    callback.onLoadFailed();
                }
                // Returning false leaves Glide to apply the result to the view as usual, so the
                // callback only observes the outcome.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.onLoadSuccess();
                }
                return false;
            }
        }).into(view);
    }
}
