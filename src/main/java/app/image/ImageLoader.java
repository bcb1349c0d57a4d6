/*
 * Declares operations that load an image into an ImageView from a URL string or a Uri, with no
 * implementation here. The variants differ in how they accept placeholder and error images, as
 * drawable resource ids or as Drawable objects, and in whether a target width and height are
 * passed.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public interface ImageLoader {
    void loadUrlWithPlaceholder(@NonNull Context context, ImageView targetImageView, String imgUrl, @DrawableRes int placeId, int errorId);

    /**
     * 加载图片
     */
    void loadUrl(@NonNull Context context, ImageView imageView, String iconUrl, @DrawableRes int placeId);

    void loadUriSized(Context context,int width,int height,ImageView imageView,Uri uri);

    void loadUriWithFallback(Context context, Drawable fallback, ImageView imageView,Uri uri);

    void loadUri(@NonNull Context context, ImageView imageView, Uri uri, @DrawableRes int placeId , int errorId);

    void loadUriWithPlaceholderDrawable(Context context, Drawable placeholder,ImageView imageView,Uri resid);

    void loadUriResourceSized(Context context,int width,int height,ImageView imageView,Uri resid);
}
