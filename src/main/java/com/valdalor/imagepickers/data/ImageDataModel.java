/*
 * Keeps one process-wide list of picked media and one ImageDisplayer behind an eagerly built
 * instance reached through getInstance. Beans match by reference, since MediaDataBean keeps
 * Object's equals, and add never checks for a bean already present.
 */
package com.valdalor.imagepickers.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items picked so far and the displayer that loads the grid's images.
 */
public class ImageDataModel {

    private static final ImageDataModel INSTANCE = new ImageDataModel();
    private final List<MediaDataBean> mResultList = new ArrayList<>();
    private final ImageDisplayer mDisplayer = new ImageDisplayer();

    public static ImageDataModel getInstance() {
        return INSTANCE;
    }

    public boolean hasDataInResult(MediaDataBean bean) {
        return mResultList.contains(bean);
    }

    public void addDataToResult(MediaDataBean bean) {
        mResultList.add(bean);
    }

    public void delDataFromResult(MediaDataBean bean) {
        // Drops only the first matching entry; a bean not in the list changes nothing.
        mResultList.remove(bean);
    }

    public int getResultNum() {
        return mResultList.size();
    }

    public ImageDisplayer getDisplayer() {
        return mDisplayer;
    }
}
