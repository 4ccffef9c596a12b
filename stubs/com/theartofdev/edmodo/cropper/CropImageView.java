// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): the app
// uses only its nested types (guidelines, size options, the crop result and two listeners).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {

    public CropImageView(Context context) {
        super(context);
    }

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    /** How the cropped image is fitted to the requested output width and height. */
    public enum RequestSizeOptions {
        NONE,
        SAMPLING,
        RESIZE_INSIDE,
        RESIZE_FIT,
        RESIZE_EXACT
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /** Outcome of a crop: the uri of the written image, or the error that stopped it. */
    public static class CropResult {

        /**
         * The library's result also carries the cropped bitmap, the crop points and rectangle, the
         * rotation and the sample size; here it holds only the two uris and the error.
         */
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;

        CropResult(Uri originalUri, Uri uri, Exception error) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
