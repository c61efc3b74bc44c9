// Stand-in for the image cropper's view type (the served cropper lacks the members the app calls):
// only the guideline modes that a crop is started with.
package com.canhub.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
