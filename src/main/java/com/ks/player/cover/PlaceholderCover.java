/*
 * Receiver whose view is a centre-cropped ImageView, filled by a caller's ImageLoader when the
 * cover is built; added to a ReceiverGroup, it lies over the video.
 */
package com.ks.player.cover;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ks.playbase.receiver.Receiver;

/**
 * A cover showing an image over the video until the first frame is drawn; the caller loads the
 * image and removes the cover from the group on the render-start event (-99015).
 */
public class PlaceholderCover implements Receiver {

    public interface ImageLoader {
        void load(ImageView imageView);
    }

    private final ImageView imageView;

    public PlaceholderCover(Context context, ImageLoader loader) {
        imageView = new ImageView(context);
        // CENTER_CROP fills the cover's whole area while keeping the image's aspect ratio,
        // cropping whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The loader runs synchronously in the constructor, before the cover is in any group, and
        // must not be null.
        loader.load(imageView);
    }

    @Override
    public View getView() {
        // Always returns the same view, so a group can add it once and remove it by identity.
        return imageView;
    }
}
