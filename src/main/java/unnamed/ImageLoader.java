/*
 * Displays a URL's image in a view, setting up the image library's shared loader the first time it
 * is needed.
 */
package unnamed;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** Shows an image from a URL in a view through the app's image loader. */
public class ImageLoader {

    public static void load(ImageView view, String url, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The library's loader refuses to display anything until it is initialised, so the first
        // call sets it up with defaults built from the view's context; later calls skip this step.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext()));
        }
        loader.displayImage(url, view, listener);
    }
}
