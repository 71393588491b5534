// Stand-in for the Android Image Cropper library (see README), which no registry here serves.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    /** The request code under which the crop screen returns its result. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * A null intent throws here, where the library returns null.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data.getData());
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The saved cropped image. */
        public Uri getUri() {
            return uri;
        }
    }

    /** The crop settings; guidelines, auto zoom and multi touch only concern a crop view. */
    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.setData(source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean enabled) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            intent.putExtra(CropImageActivity.FIX_ASPECT_RATIO, fix);
            return this;
        }

        /**
         * Unlike the library, which also fixes the aspect ratio here, this stub only records the
         * ratio; without setFixAspectRatio(true) the crop ignores it.
         */
        public ActivityBuilder setAspectRatio(int x, int y) {
            intent.putExtra(CropImageActivity.ASPECT_X, x).putExtra(CropImageActivity.ASPECT_Y, y);
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int width, int height) {
            intent.putExtra(CropImageActivity.MIN_WIDTH, width).putExtra(CropImageActivity.MIN_HEIGHT, height);
            return this;
        }

        public ActivityBuilder setMaxCropResultSize(int width, int height) {
            intent.putExtra(CropImageActivity.MAX_WIDTH, width).putExtra(CropImageActivity.MAX_HEIGHT, height);
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
