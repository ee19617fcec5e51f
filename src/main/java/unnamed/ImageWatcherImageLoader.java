package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talrelix.moneyball.view.imagewatcher.ImageWatcher;

/**
 * Adapts ImageLoader2 to ImageWatcher.Loader. Each target callback is forwarded unchanged.
 */
public class ImageWatcherImageLoader implements ImageWatcher.Loader{
    @Override
    public void loadImage(Context context, Uri uri, final ImageWatcher.LoadCallback listener) {
        ImageLoader2.with(context).load(uri)
                .into(new DrawableTarget<Drawable>() {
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
