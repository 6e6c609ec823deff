/*
 * Decodes on the calling thread in two passes, first bounds only and then pixels at a power-of-two
 * sample size; a null bitmap shows the error resource instead.
 */
package com.valdalor.imagepickers.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads an image file into an ImageView, decoded no larger than about the requested size.
 */
public class ImageDisplayer {

    public void display(Context context, String path, ImageView imageView, int placeholder, int error,
                        int width, int height) {
        imageView.setImageResource(placeholder);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample while one more halving would still meet both requested sides, so the
        // bitmap is never smaller than asked; e.g. 1000x800 for 240x240: 500x400 passes, giving 2,
        // then 250x200 fails on height.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            imageView.setImageResource(error);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
