// Stand-in for the Android Image Cropper library (see README), which no registry here serves.
package com.theartofdev.edmodo.cropper;

/** Only the guidelines setting; the stand-in's crop screen shows no crop view. */
public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
