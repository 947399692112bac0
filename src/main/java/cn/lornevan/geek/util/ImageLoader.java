/*
 * Static helpers that load an image path through Glide as a bitmap. One drawable resource serves
 * as the placeholder, error and fallback image, and caching uses DiskCacheStrategy.ALL. The
 * three-argument form passes 0 as that resource. The listener form does not put the bitmap into
 * the ImageView. It loads into a SimpleTarget and hands the view and result to ImageLoadListener,
 * which has to display the bitmap itself.
 */
package cn.lornevan.geek.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoader {

    /**
     * Callbacks mirror SimpleTarget's, with the target ImageView passed back alongside the
     * drawable or bitmap.
     */
    public interface ImageLoadListener {
        public void onLoadStarted(ImageView imageView, Drawable placeholder);

        public void onLoadFailed(ImageView imageView, Drawable errorDrawable);

        public void onResourceReady(ImageView imageView, Bitmap bitmap);
    }

    public static void loadImage(Context context, String path, ImageView imageView) {
        loadImage(context, path, imageView, 0);
    }

    /**
     * DiskCacheStrategy.ALL stores both the source data and the transformed result.
     */
    public static void loadImage(Context context, String path, ImageView imageView, int def) {
        Glide.with(context)
                .load(path)
                .asBitmap()
                .placeholder(def)
                .error(def)
                .fallback(def)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Every callback checks listener for null, so with a null listener the load runs but has no
     * visible effect.
     */
    public static void loadImage(Context context, String path, final ImageView imageView, int def, final ImageLoadListener listener) {
        Glide.with(context)
                .load(path)
                .asBitmap()
                .placeholder(def)
                .error(def)
                .fallback(def)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        if (listener != null) {
                            listener.onLoadStarted(imageView, placeholder);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (listener != null) {
                            listener.onLoadFailed(imageView, errorDrawable);
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (listener != null) {
                            listener.onResourceReady(imageView, resource);
                        }
                    }
                });
    }
}
