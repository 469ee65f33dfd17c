package com.fennovel.app.entitys;

/**
 * Picture captcha: the address of its image.
 */
public class ImageCode {
    private String srcImage;

    public String getSrcImage() {
        return srcImage;
    }
}
