/*
 * Settings the grid reads through IImageDataView.getOptions: the pick type, which defaults to
 * SINGLE, a pick limit that stays 0 until set, and the camera and video flags, both off by
 * default.
 */
package com.valdalor.imagepickers.data;

public class ImagePickerOptions {

    private ImagePickType type = ImagePickType.SINGLE;
    private int maxNum;
    private boolean needCamera;
    private boolean needVideo;

    public ImagePickType getType() {
        return type;
    }

    public void setType(ImagePickType type) {
        this.type = type;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public boolean isNeedCamera() {
        return needCamera;
    }

    public void setNeedCamera(boolean needCamera) {
        this.needCamera = needCamera;
    }

    public boolean isNeedVideo() {
        return needVideo;
    }

    public void setNeedVideo(boolean needVideo) {
        this.needVideo = needVideo;
    }
}
