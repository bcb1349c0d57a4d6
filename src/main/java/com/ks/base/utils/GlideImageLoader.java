package com.ks.base.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.CustomTarget;
import com.ks.base.R;
import com.syridor.common.AppBuildConfig;
import com.syridor.common.ApplicationHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Every public loader returns silently when ApplicationHolder.isContextValid rejects the context
 * or a required argument is null, and any callback or listener passed in is then never called.
 */
public class GlideImageLoader {
    /**
     * Called only from a successful onResourceReady; failures are not reported through this
     * interface.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    /**
     * Glide.get builds Glide's singleton on first use, so calling it at startup moves that setup
     * cost off the first image load.
     */
    public static void init(Application app){
        Glide.get(app);
    }


    /**
     * Both options calls use the same color resource. Exceptions from building or starting the
     * request are printed and swallowed.
     */
    public static void loadImageWithHolderColor(Context context, ImageView view, String url){
        if(view == null){
            return;
        }
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        try {
            RequestOptions options = RequestOptions.placeholderOf(R.color.base_default_holder_color)
                    .error(R.color.base_default_holder_color);
            Glide.with(context).load(url).apply(options).into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A drawable id of zero or less loads nothing, and the view keeps whatever it showed before.
     * The drawable is resolved from the application's resources, not from the passed context.
     */
    public static void loadImageWithDrawableRes(Context context, ImageView view, String url, int drawable){
        if(drawable > 0){
            loadImageWithFallback(context,view,url,ApplicationHolder.getApplication().getResources().getDrawable(drawable));
        }
    }

    /**
     * Returns without loading when either the view or the drawable is null, so a caller cannot use
     * this to load with no drawable.
     */
    public static void loadImageWithFallback(Context context, ImageView view, String url, Drawable drawable){
        if(view == null || drawable == null){
            return;
        }
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        try {
            RequestOptions options = RequestOptions.placeholderOf(drawable).error(drawable);
            Glide.with(context).load(url).apply(options).into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * futureTarget.get() blocks until the load finishes, so this must run off the main thread;
     * Glide rejects get() on the main thread. Any failure becomes onError, and onNext is never
     * emitted in that case.
     */
    private static void fetchDrawable(String url, ObservableEmitter emitter)throws Exception{
        try{
            FutureTarget<Drawable> futureTarget = Glide.with(ApplicationHolder.getApplication())
                    .load(url).submit();
            Drawable drawable = futureTarget.get();
            emitter.onNext(drawable);
            emitter.onComplete();
        }catch (Exception e){
            e.printStackTrace();
            emitter.onError(null);
        }

    }
    public static void showBitmap(final Context context,Bitmap bitmap,ImageView view){
        if (!ApplicationHolder.isContextValid(context)) {
            return;
        }
        if (view == null) return;
        Glide.with(context).load(bitmap).into(view);
    }

    public static void loadBitmap(final Context context,String path,ImageView view){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(view == null) return;
        Glide.with(context).asBitmap().load(path).into(view);
    }

    public static void preload(final Context context, String url){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        Glide.with(context).load(url).preload();
    }
    /**
     * Preloads through the listener without a view. Whether the caller is notified depends only on
     * the listener passed in.
     */
    public static void preloadWithListener(final Context context,String url,RequestListener listener){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        Glide.with(context).load(url).listener(listener).preload();
    }
    /**
     * The callback is only called on success, and receives the ready drawable through
     * onLoadStarted. A failed load is silent. Returning false in both listener methods leaves
     * Glide's own handling in place.
     */
    public static void preloadDrawable(final Context context, String url, final ImageLoadCallback callback){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if(callback != null){
                    callback.onLoadStarted(resource);
                }
                return false;
            }
        }).preload();
    }
    public static void preloadIntoTarget(final Context context,String url,CustomTarget target){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        Glide.with(context).load(url).into(target);
    }
    public static void preloadIntoTargetDefault(final Context context,String url,CustomTarget target){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        Glide.with(context).asBitmap().load(url).into(target);
    }

    /**
     * fetchDrawable blocks, so the scheduler passed to subscribeOn must not be the main thread, and the
     * results are delivered through observeOn(AndroidSchedulers.mainThread()). A null drawable and an
     * error both reach the callback as onLoadFailed(null).
     */
    public static void loadDrawableAsync(final Context context, final String path, final ImageLoadCallback callback){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter observableEmitter) throws Exception {
                GlideImageLoader.fetchDrawable(path,observableEmitter);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Drawable>() {
            @Override
            public void onNext(Drawable drawable) {
                if(callback == null) return;
                if(drawable != null){
                    callback.onLoadStarted(drawable);
                }else {
                    callback.onLoadFailed(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if(callback == null) return;
                callback.onLoadFailed(null);
            }

            @Override
            public void onComplete() {
            }

            // The Disposable is not kept, so nothing here cancels the load. The callback can still
            // run after the caller's screen is gone.
            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    /**
     * onSuccess may be given null, so implementations must check the File.
     */
    public interface FileLoadCallback{
        void onFailure();
        void onSuccess(@Nullable File result);
    }
    /**
     * Blocking call: it waits on futureTarget.get(). On the main thread Glide throws there, the
     * exception is caught, and the method returns null. It also returns null for an invalid
     * context, an empty url, or a failed load.
     */
    public static File getCachedFile(Context context, String url, boolean skipMemory){
        if(!ApplicationHolder.isContextValid(context)){
            return null;
        }
        if(TextUtils.isEmpty(url)) return null;
        RequestBuilder<File> builder = Glide.with(context).downloadOnly().load(url).skipMemoryCache(skipMemory);
        FutureTarget<File> futureTarget = builder.submit();
        File f = null;
        try {
            f= futureTarget.get();
        }catch (Exception e){
            e.printStackTrace();
        }
        return f;
    }
    public static void loadFile(Context context,File file,ImageView view){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(file == null) return;
        if(view == null) return;
        Glide.with(context).load(file).into(view);
    }
    public static void loadFileWithOptions(Context context, File file, ImageView view,RequestOptions options){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(file == null) return;
        if(view == null) return;
        if(options == null) return;
        Glide.with(context).load(file).apply(options).into(view);

    }
    /**
     * The callback is optional. Each listener method checks it for null and returns false, so
     * Glide's default handling still runs after the callback.
     */
    public static void downloadFile(Context context,final String url,final FileLoadCallback callback){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        Glide.with(context).asFile().load(url)
                .listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                if(callback != null){
                    callback.onFailure();
                }
                return false;
            }
            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                if(callback != null){
                    callback.onSuccess(resource);
                }
                return false;
            }
        }).preload(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL);
    }
    /**
     * Passing -1 for both ids means neither resource is applied, because
     * buildOptionsWithPlaceholders only uses ids greater than zero.
     */
    public static RequestOptions defaultOptions(){
      return buildPlaceholderOptions(-1,-1);
    }

    public static RequestOptions defaultPlaceholderOptions(){
        return buildPlaceholderOptions(R.mipmap.base_image_normal,R.mipmap.base_image_broken);
    }
    public static RequestOptions defaultOptionsWithError(){
      return buildOptionsWithPlaceholders(true,R.mipmap.base_image_normal,R.mipmap.base_image_broken);
    }
    public static RequestOptions buildPlaceholderOptions(int placeholder,int errorImage){
        return buildOptionsWithPlaceholders(false,placeholder,errorImage);
    }
    /**
     * useDefault starts from centre-crop options; otherwise it starts from a
     * fresh instance. Ids of zero or less are skipped, so either image can be left unset.
     */
    public static RequestOptions buildOptionsWithPlaceholders(boolean useDefault,int placeholder,int errorImage){
        RequestOptions options;
        if(useDefault){
            options = new RequestOptions().centerCrop();
        }else{
            options = new RequestOptions();
        }
        if(placeholder>0){
            options.placeholder(placeholder);
        }
        if(errorImage>0){
            options.error(errorImage);
        }
        options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL);
        return options;
    }
    /**
     * The placeholder and the error image share one ColorDrawable, so both show the same randomly
     * chosen color for this options object.
     */
    public static RequestOptions createColorOptions(){
        Drawable drawable = new ColorDrawable(randomColor());
        return buildOptions(false,drawable,drawable);
    }
    /**
     * The RoundedCorners transformation is only added for a positive radius. A radius of zero or less
     * returns plain placeholder options.
     */
    public static RequestOptions buildRoundedOptions(int radius,int placeholder,int errorImage){
        RequestOptions options = buildOptionsWithPlaceholders(false,placeholder,errorImage);
        if(radius>0){
            options.transform(new RoundedCorners(radius));
        }
        return options;
    }

    public static RequestOptions buildOptions(boolean useDefault,Drawable placeholderDrawable,Drawable errorDrawable){
        RequestOptions options;
        if(useDefault){
            options = new RequestOptions().centerCrop();
        }else{
            options = new RequestOptions();
        }
        if(placeholderDrawable != null){
            options.placeholder(placeholderDrawable);
        }
        if(errorDrawable != null){
            options.error(errorDrawable);
        }
        options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL);
        return options;
    }
    public static void loadImage(Context context, String url,ImageView view){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(view == null) return;
        Glide.with(context)
                .load(url)
                .apply(defaultOptionsWithError())
                .into(view);
    }
    public static void loadResId(Context context,int resId,ImageView view){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(view == null) return;
        Glide.with(context)
                .load(resId).into(view);
    }
    public static void loadResIdWithOptions(Context context,int resId,ImageView imageView,RequestOptions options){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(imageView == null) return;
        if(options == null) return;
        Glide.with(context)
                .load(resId)
                .apply(options).into(imageView);
    }

    public static void loadResIdIntoTarget(Context context,int resId,CustomTarget target){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(target == null) return;
        Glide.with(context)
                .asBitmap()
                .load(resId).into(target);
    }
    public static void loadResIdIntoTarget(Context context,int resId,RequestOptions options,CustomTarget target){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(options == null) return;
        Glide.with(context)
                .asBitmap()
                .load(resId).apply(options).into(target);
    }
    public static void loadResIdAsBitmap(final Context context,int resId,ImageView imageView){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(imageView == null) return;
        Glide.with(context)
                .asBitmap()
                .load(resId).into(imageView);
    }
    public static void loadResIdBitmapDefault(final Context context,int resId,ImageView imageView){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(imageView == null) return;
        Glide.with(context)
                .asBitmap()
                .load(resId).into(imageView);
    }

    public static void loadUrlIntoTarget(Context context, String url, RequestOptions options, CustomTarget target){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(options == null) return;
        Glide.with(context)
                .asBitmap()
                .load(url).apply(options).into(target);
    }
    public static void loadBitmapIntoTarget(Context context,String url,RequestOptions options,Target<Bitmap> target){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(options == null) return;
        Glide.with(context)
                .asBitmap()
                .load(url).apply(options).into(target);
    }
    /**
     * The same RoundedCorners instance is applied directly and also wrapped in WebpDrawableTransformation
     * for WebpDrawable. This way animated WebP frames get the same transformation as still images.
     * An empty url returns before any request, leaving the view unchanged.
     */
    public static void loadWebpWithPlaceholder(Context context, String url,ImageView imageView){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(imageView == null) return;
        Drawable drawable = new ColorDrawable(randomColor());
        RequestOptions options = new RequestOptions()
                .placeholder(drawable)
                .error(drawable)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        RoundedCorners transformation = new RoundedCorners(1);
        Glide.with(context).load(url)
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                .apply(options).into(imageView);

    }

    /**
     * Unlike buildRoundedOptions, the radius is passed to RoundedCorners without a positive check. The
     * transparent placeholder leaves the area behind the view visible while loading.
     */
    public static void loadWebpRounded(Context context,String url,ImageView imageView,int radius){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(imageView == null) return;
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        RequestOptions options = new RequestOptions()
                .placeholder(drawable)
                .error(drawable)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        RoundedCorners transformation = new RoundedCorners(radius);
        Glide.with(context).load(url)
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                .apply(options).into(imageView);

    }
    public static void loadWebpResId(Context context, int resId,ImageView imageView){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(imageView == null) return;
        Drawable drawable = new ColorDrawable(randomColor());
        RequestOptions options = new RequestOptions()
                .placeholder(drawable)
                .error(drawable)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        RoundedCorners transformation = new RoundedCorners(1);
        Glide.with(context).load(resId)
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                .apply(options).into(imageView);

    }
    /**
     * Preloads with no view. The callback only fires on success, and both options calls use
     * base_image_normal.
     */
    public static void loadWebpWithCallback(Context context, String url,SuccessCallback callback){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(TextUtils.isEmpty(url)){
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.base_image_normal)
                .error(R.mipmap.base_image_normal)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        RoundedCorners transformation = new RoundedCorners(1);
        Glide.with(context)
                .load(url)
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                .apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if(callback != null){
                    callback.onSuccess();
                }
                return false;
            }
        }).preload();
    }

    /**
     * The color is resolved against the application context rather than the passed context. The
     * default placeholder options are still applied to the loaded ColorDrawable.
     */
    public static void loadColorRes(Context context,final ImageView view, @ColorRes int color){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(view == null) return;
        RequestOptions options = defaultPlaceholderOptions();
        loadDrawableIntoView(context,new ColorDrawable(ContextCompat.getColor(ApplicationHolder.getApplication(), color)),view,options);
    }
    public static void loadColorResWithOptions(Context context,ImageView imageView,@ColorRes int color,RequestOptions options){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(imageView == null) return;
        if(options == null) return;
        loadDrawableIntoView(context,new ColorDrawable(ContextCompat.getColor(ApplicationHolder.getApplication(), color)),imageView,options);
    }
    public static void loadDrawableIntoView(Context context,Drawable drawable,ImageView view,RequestOptions options){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(drawable == null) return;
        if(view == null) return;
        if(options == null) return;
        Glide.with(context).load(drawable).apply(options).into(view);
    }

    public static void loadDrawable(Context context,Drawable drawable,ImageView view){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(drawable == null) return;
        if(view == null) return;
        Glide.with(context).load(drawable).into(view);
    }


    public static void loadImageWithPlaceholder(Context context,String path,ImageView imageView){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(imageView == null) return;
        RequestOptions options = defaultPlaceholderOptions();
        Glide.with(context).load(path).apply(options).into(imageView);
    }
    public static void loadImageWithPlaceholderOptions(Context context,String path,ImageView imageView){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(imageView == null) return;
        RequestOptions options = defaultPlaceholderOptions();
        Glide.with(context).load(path).apply(options).into(imageView);
    }
    public static void loadImageWithOptions(Context context,String path,ImageView imageView,RequestOptions options){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(imageView == null) return;
        if(options == null) return;
        Glide.with(context).load(path).apply(options).into(imageView);
    }
    /**
     * The override is applied to the caller's options object before it is used for this request.
     */
    public static void loadImageOriginalSize(Context context,String path,ImageView imageView,RequestOptions options){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(imageView == null) return;
        if(options == null) return;
        options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        Glide.with(context).load(path).apply(options).into(imageView);
    }
    public static void loadImageFullSize(Context context,String path,ImageView imageView){
        if (!ApplicationHolder.isContextValid(context)) {
            return;
        }
        if(imageView == null) return;

        RequestOptions options = new RequestOptions();
        options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        Glide.with(context).load(path).apply(options).into(imageView);

    }
    public static void loadBytes(Context context, byte[] bytes,ImageView imageView){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(bytes == null) return;
        if(imageView == null) return;
        RequestOptions options = defaultPlaceholderOptions();
        Glide.with(context).load(bytes).apply(options).into(imageView);
    }
    public static void loadBytesWithOptions(Context context,byte[] bytes,ImageView imageView,RequestOptions options){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(bytes == null) return;
        if(imageView == null) return;
        if(options == null) return;
        Glide.with(context).load(bytes).apply(options).into(imageView);
    }
    /**
     * A null fragment throws only when AppBuildConfig.debug is set. Otherwise the load runs
     * against the application, so it is not tied to any fragment lifecycle. A fragment that is not
     * added loads nothing.
     */
    public static void loadImageForFragmentWithOptions(Fragment fragment,String path,ImageView imageView,RequestOptions options){
        if(fragment == null){
            if(AppBuildConfig.debug){
                throw new NullPointerException("Glide loadImage, fragment is null.");
            }
            if(imageView == null) return;
            Glide.with(ApplicationHolder.getApplication()).load(path).apply(options).into(imageView);
        }else if(fragment.isAdded()){
            if(imageView == null) return;
            Glide.with(fragment).load(path).apply(options).into(imageView);
        }
    }
    public static void loadImageForFragment(Fragment fragment,String path,ImageView imageView){
        if(fragment == null){
            if(AppBuildConfig.debug){
                throw new NullPointerException("Glide loadImage, fragment is null.");
            }
            if(imageView == null) return;
            RequestOptions options = defaultPlaceholderOptions();
            Glide.with(ApplicationHolder.getApplication()).load(path).apply(options).into(imageView);
        }else if(fragment.isAdded()){
            if(imageView == null) return;
            RequestOptions options = defaultPlaceholderOptions();
            Glide.with(fragment).load(path).apply(options).into(imageView);
        }
    }


    /**
     * An empty url returns before loading, so the view keeps its old image and the listener is
     * never called. A null listener also cancels the whole load.
     */
    public static void loadWithListener(Context context, String url, ImageView imageView, RequestListener requestListener){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if(TextUtils.isEmpty(url)) return;
        if(imageView == null) return;
        if (requestListener == null) return;
        Glide.with(context).load(url).listener(requestListener).into(imageView);
    }

    /**
     * Unlike loadWithListener, an empty or null url is passed on to Glide here.
     */
    public static void loadImageWithOptionsAndListener(Context context, String url, ImageView imageView, RequestOptions options, RequestListener requestListener){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if (imageView == null) return;
        if (options == null) return;
        if (requestListener == null) return;
        Glide.with(context).load(url).apply(options).listener(requestListener).into(imageView);
    }
    public static void showBitmapWithListener(Context context,Bitmap bitmap,ImageView imageView,RequestListener requestListener,RequestOptions options){
        if(!ApplicationHolder.isContextValid(context)){
            return;
        }
        if (imageView == null) return;
        if (requestListener == null) return;
        if(options == null) return;
        Glide.with(context).load(bitmap).apply(options).listener(requestListener).into(imageView);
    }

    /**
     * Blocking call like getCachedFile. Failures, including a call from the main thread, are
     * caught and yield null.
     */
    public static Bitmap getBitmapSync(Context context,String url,boolean skipMemory){
        if(!ApplicationHolder.isContextValid(context)){
            return null;
        }
        if(TextUtils.isEmpty(url)) return null;

        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(url).skipMemoryCache(skipMemory);
        FutureTarget<Bitmap> futureTarget = builder.submit();
        Bitmap bitmap = null;
        try {
            bitmap = futureTarget.get();
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Forwards the system trim level to Glide's caches. A null application is ignored and
     * exceptions are printed, not thrown.
     */
    public static void trimMemory(Application application,int level){
        if(application == null){
            return;
        }
        try {
            Glide.get(application).onTrimMemory(level);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void lowMemory(Application application){
        if(application == null){
            return;
        }
        try {
            Glide.get(application).onLowMemory();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Math.random() is in [0, 1), so multiplying by 11 and truncating gives 0 to 10, one index per
     * entry. For example, 0.95 * 11 = 10.45 picks index 10, the last color. The 11 must match
     * colors.length.
     */
    public static int  randomColor(){
        String[] colors = {"#548687","#77AF9C","#6E7783","#4F86C6","#DE7E73","#8EC0E4","#CBA6C3","#f199bc","#60c5ba","#cb7575","#519D9E"};

        int random = (int)(Math.random()*11);
        for (int i = 0; i < colors.length; i++) {
            if(random<colors.length){
                return Color.parseColor(colors[random]);
            }
        }
        return -1;
    }
    /**
     * There is no context check here, and imageView must not be null because its context is read
     * first. PREFER_RGB_565 asks for 2 bytes per pixel instead of the 4 of ARGB_8888. Glide treats
     * it as a preference, not a guarantee. Every caller passes the cell size in pixels as the third
     * argument, so the image is decoded at that size.
     */
    public static void loadRgb565Placeholder(ImageView imageView, String url, int size) {

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(imageView.getContext())
                .asBitmap()
                .load(url)
                .override(size)
                .format(DecodeFormat.PREFER_RGB_565)
                .apply(requestOptions)
                .into(imageView);
    }
    /**
     * Same request as loadRgb565Placeholder but without a placeholder resource. A null imageView
     * throws here.
     */
    public static void loadRgb565(ImageView imageView, String url) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(imageView.getContext())
                .asBitmap()
                .load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .apply(requestOptions)  // 这行代码是重点，加入请求标准
                .into(imageView);
    }
}
