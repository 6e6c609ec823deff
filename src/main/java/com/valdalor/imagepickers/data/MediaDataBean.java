package com.valdalor.imagepickers.data;

/**
 * One entry of the picker's grid: a photo or video file (type 0 or 1), or a day header
 * (item_type 1, with date and the index of the day's first item).
 */
public class MediaDataBean {

    public String date;
    public int item_type;
    public int index;
    private String mediaPath;
    private int type;

    public MediaDataBean() {
    }

    public MediaDataBean(String mediaPath, int type) {
        this.mediaPath = mediaPath;
        this.type = type;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public int getType() {
        return type;
    }
}
