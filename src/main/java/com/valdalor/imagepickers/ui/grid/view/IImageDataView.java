package com.valdalor.imagepickers.ui.grid.view;

import com.valdalor.imagepickers.data.ImagePickerOptions;
import com.valdalor.imagepickers.data.MediaDataBean;

/**
 * What the grid's screen does for ImageDataRecyclerViewAdapter; the library's caller implements it.
 */
public interface IImageDataView {

    ImagePickerOptions getOptions();

    void startTakePhoto();

    void onImageClicked(MediaDataBean bean, int position);

    void warningMaxNum();

    void onSelectNumChanged(int num);
}
