// Stand-in for the image cropper's entry points (the served cropper lacks the members the app
// calls): starts CropImageActivity for a picture and reads the cropped file from its result.
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "com.canhub.cropper.SOURCE";
    static final String EXTRA_GUIDELINES = "com.canhub.cropper.GUIDELINES";
    static final String EXTRA_TITLE = "com.canhub.cropper.TITLE";
    static final String EXTRA_PADDING_RATIO = "com.canhub.cropper.PADDING_RATIO";
    static final String EXTRA_RESULT = "com.canhub.cropper.RESULT";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result that CropImageActivity put in the intent, or null when it holds none. */
    public static ActivityResult getActivityResult(Intent data) {
        Uri cropped = data == null ? null : data.getParcelableExtra(EXTRA_RESULT);
        return cropped == null ? null : new ActivityResult(cropped);
    }

    public static class ActivityBuilder {
        private final Uri source;
        /**
         * These defaults differ from the library's options, which start with guidelines ON_TOUCH
         * and a padding ratio of 0.1; here a crop not told otherwise shows no guidelines and
         * covers the whole picture.
         */
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;
        private CharSequence title = "";
        private float paddingRatio = 0f;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ActivityBuilder setInitialCropWindowPaddingRatio(float paddingRatio) {
            this.paddingRatio = paddingRatio;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_GUIDELINES, guidelines)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_PADDING_RATIO, paddingRatio);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri cropped;

        ActivityResult(Uri cropped) {
            this.cropped = cropped;
        }

        /** The path of the cropped JPEG file. */
        public String getUriFilePath(Context context) {
            return cropped.getPath();
        }
    }
}
