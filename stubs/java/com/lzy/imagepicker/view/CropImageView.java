package com.lzy.imagepicker.view;

/**
 * Stand-in for the lzy image picker's crop view: only the crop frame shape the app sets.
 */
public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
