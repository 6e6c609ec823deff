/*
 * Runs PermissionDialog under Robolectric on a plain Activity and checks what it shows and does:
 * the title and message built from permission labels, the window width, and the two buttons. Each
 * test first shows the dialog through show, then reads its text views by id or clicks a button.
 */
package com.my.assembly.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.my.assembly.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the dialog has a live
        // window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showsTheLabelsInCodeOrderAt80PercentWidth() {
        // The list names the camera first, but the expected title and message put the device-info
        // label first, so the labels follow the dialog's own order rather than the list's, joined
        // by the enumeration comma.
        PermissionDialog dialog = show(new PermissionDialog(activity,
                Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)));
        assertEquals("设备信息、摄像头权限未开启", text(dialog, R.id.tv_title));
        assertEquals("请在手机的设置>权限管理中，允许忆书访问你的设备信息、摄像头。", text(dialog, R.id.tv_content));
        // Width is 80% of the screen width truncated to int; e.g. a 320-pixel-wide display gives
        // 256.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8),
                dialog.getWindow().getAttributes().width);
    }

    @Test
    public void readAndWriteStorageGiveOneLabel() {
        // Read and write storage map to the same label, so the title names storage once, not
        // twice.
        PermissionDialog dialog = show(new PermissionDialog(activity,
                Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertEquals("存储权限未开启", text(dialog, R.id.tv_title));
    }

    @Test
    public void unmappedPermissionFallsBackToTheGenericWord() {
        // The single-permission constructor with a permission that has no label falls back to the
        // generic word in both title and message.
        PermissionDialog dialog = show(new PermissionDialog(activity, Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals("权限未开启", text(dialog, R.id.tv_title));
        assertEquals("请在手机的设置>权限管理中，允许忆书访问你的权限。", text(dialog, R.id.tv_content));
    }

    @Test
    public void positiveOpensThisAppsSettingsAndCloses() {
        PermissionDialog dialog = show(new PermissionDialog(activity, Manifest.permission.CAMERA));
        dialog.findViewById(R.id.btn_positive).performClick();
        // Takes the most recent activity start recorded by the shadow; it must be the settings
        // page for this package, with data "package:" plus the package name.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void negativeClosesWithoutStartingAnything() {
        PermissionDialog dialog = show(new PermissionDialog(activity, Manifest.permission.CAMERA));
        dialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());
        // A null here means the negative button started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the same dialog so building and showing fit in one expression.
     */
    private static PermissionDialog show(PermissionDialog dialog) {
        dialog.show();
        return dialog;
    }

    private static String text(PermissionDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
