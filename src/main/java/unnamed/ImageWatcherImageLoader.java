/*
 * Loads an image for the image viewer through Glide and passes the outcome to the viewer's
 * callback. Each call starts one Glide request, and its target forwards the ready, cleared and
 * failed events to the given LoadCallback without changing the drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talrelix.moneyball.view.imagewatcher.ImageWatcher;

/**
 * Adapts Glide to ImageWatcher.Loader. Each target callback is forwarded unchanged.
 */
public class ImageWatcherImageLoader implements ImageWatcher.Loader{
    @Override
    public void loadImage(Context context, Uri uri, final ImageWatcher.LoadCallback listener) {
        // Glide.with(context) ties the request to that context's lifecycle. The no-argument
        // SimpleTarget asks for the image at its original size, not at a view's size.
        Glide.with(context).load(uri)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        listener.onResourceReady(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        listener.onLoadCleared(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        listener.onLoadFailed(errorDrawable);
                    }
                });
    }
}
