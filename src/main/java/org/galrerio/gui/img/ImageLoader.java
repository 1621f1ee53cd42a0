/*
 * Delays loading until the view is measured by adding a one-shot pre-draw listener. That listener
 * builds the property bundle from the measured size and the URL the callback picks for it, then
 * hands it to ImageCache.display.
 */
package org.galrerio.gui.img;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ImageLoader {
    public static void handle(final ImageView imageView,final ImageUrlCallback imageUrlCallback){
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Read at pre-draw, after layout, so the sizes are the measured ones.
                        int height = imageView.getMeasuredHeight();
                        int width = imageView.getMeasuredWidth();
                        Bundle props = createImageProps(height, width, imageUrlCallback);
                        ImageCache.getInstance().display(imageView, props);
                        Log.e("hilength", "Height: "+height+" Width: "+width);
                        // Removed on the first call so the image is requested only once.
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                }
        );
    }

    public static Bundle createImageProps(int height, int width, ImageUrlCallback imageUrlCallback){
        Bundle bundle = new Bundle();
        bundle.putInt(ImageCache.KEY_VIEW_HEIGHT, height);
        bundle.putInt(ImageCache.KEY_VIEW_WIDTH, width);

        String imageUrl = imageUrlCallback.getImageUrl(height, width);
        bundle.putString(ImageCache.KEY_URL, imageUrl);

        // The type is always TYPE_400 here, and it only affects the disk file name.
        bundle.putString(ImageCache.KEY_IMAGE_TYPE, ImageCache.TYPE_400);
        return bundle;
    }
}
