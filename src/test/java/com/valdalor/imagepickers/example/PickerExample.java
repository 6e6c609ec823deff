/*
 * Shows a caller wiring the picker grid: the class is itself the IImageDataView, so the adapter
 * reads its options and reports photo requests, taps, limit warnings and pick counts to the
 * printing callbacks below. The run writes three tiny PNGs dated a day apart, lays the grid out at
 * a fixed size, prints the kind of each row, clicks one pick indicator, and then shows a
 * PermissionDialog for camera and microphone.
 */
package com.valdalor.imagepickers.example;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.my.assembly.view.PermissionDialog;
import com.orhanobut.hawk.Hawk;
import com.valdalor.imagepickers.R;
import com.valdalor.imagepickers.data.ImagePickType;
import com.valdalor.imagepickers.data.ImagePickerOptions;
import com.valdalor.imagepickers.data.MediaDataBean;
import com.valdalor.imagepickers.ui.grid.adapter.ImageDataRecyclerViewAdapter;
import com.valdalor.imagepickers.ui.grid.view.IImageDataView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The caller's part of the library, run under Robolectric: mvn -q test -Dtest=PickerExample */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerExample implements IImageDataView {

    private final ImagePickerOptions options = new ImagePickerOptions();

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Hawk is initialised before any adapter is built, since the adapter saves and reads its
        // values through it.
        Hawk.init(activity).build();
        // Multiple pick up to three with the camera tile on; the single click below stays under
        // that limit.
        options.setType(ImagePickType.MULTI);
        options.setMaxNum(3);
        options.setNeedCamera(true);

        List<MediaDataBean> beans = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            File file = new File(activity.getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Back-dates file i by i days, so the three photos fall on three different days and
            // each gets its own day header; the grid then has seven rows: the camera tile and a
            // header plus an image for each day.
            file.setLastModified(now - i * 24L * 60 * 60 * 1000);
            beans.add(new MediaDataBean(file.getPath(), 0));
        }

        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        // The third argument is a key suffix; the adapter test shows it in Hawk keys such as
        // LastCheckPicPos_ followed by this value.
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, this, "example");
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        adapter.refreshDatas(beans);
        // Nothing drives a layout pass here, so the grid is measured and laid out by hand at
        // 480x2000, which creates its child rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);

        // Rows are told apart by which view they contain: the camera text only in the camera tile,
        // the date title only in headers; every other row is an image cell whose tag holds its
        // index in getDatas.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            TextView camera = row.findViewById(R.id.tv_first_text);
            TextView day = row.findViewById(R.id.item_date_title);
            if (camera != null) {
                System.out.println("camera tile: " + camera.getText());
            } else if (day != null) {
                System.out.println("day: " + day.getText());
            } else {
                System.out.println("image: " + adapter.getDatas().get((Integer) row.getTag()).getMediaPath());
            }
        }
        // Child 2 is the first image cell, after the camera tile and the newest day's header;
        // clicking its indicator picks that photo and reports the new count through
        // onSelectNumChanged.
        grid.getChildAt(2).findViewById(R.id.ck_imagepicker_grid_content).performClick();

        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        // The dialog needs only the activity and the permission names; it does not depend on the
        // grid.
        PermissionDialog dialog = new PermissionDialog(activity, permissions);
        dialog.show();
        System.out.println("dialog title: " + ((TextView) dialog.findViewById(com.my.assembly.R.id.tv_title)).getText());
        System.out.println("dialog content: " + ((TextView) dialog.findViewById(com.my.assembly.R.id.tv_content)).getText());
    }

    @Override
    public ImagePickerOptions getOptions() {
        return options;
    }

    @Override
    public void startTakePhoto() {
        System.out.println("take a photo");
    }

    @Override
    public void onImageClicked(MediaDataBean bean, int position) {
        System.out.println("clicked " + bean.getMediaPath());
    }

    @Override
    public void warningMaxNum() {
        System.out.println("at most " + options.getMaxNum() + " pictures");
    }

    @Override
    public void onSelectNumChanged(int num) {
        System.out.println("picked: " + num);
    }
}
