package screenshot.utils;

import android.net.Uri;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtil {
    /**
     * A request for the image at uri at its own size: no resize options are set.
     */
    public static ImageRequest getFrescoImageRequestNoResize(String uri) {
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).build();
    }
}
