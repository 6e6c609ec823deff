/*
 * Drives ImageDataRecyclerViewAdapter in a real RecyclerView under Robolectric, with Screen as the
 * IImageDataView that records each callback. Each test writes small PNG files with chosen
 * modification times into a temporary folder, feeds their beans through show, which lays the grid
 * out at 500x3000, and then reads rows by child index. Picks land in the shared ImageDataModel
 * singleton, so clearPicks removes every bean the test made; saved values go through Hawk,
 * initialised before each test.
 */
package com.valdalor.imagepickers.ui.grid.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.valdalor.imagepickers.R;
import com.valdalor.imagepickers.data.ImageDataModel;
import com.valdalor.imagepickers.data.ImagePickType;
import com.valdalor.imagepickers.data.ImagePickerOptions;
import com.valdalor.imagepickers.data.MediaDataBean;
import com.valdalor.imagepickers.ui.grid.view.IImageDataView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDataRecyclerViewAdapterTest {

    /**
     * One day in milliseconds, used to back-date files onto earlier days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test object per method, so Screen's counters and the options start fresh
     * in each test.
     */
    private final Screen screen = new Screen();
    /**
     * Every bean passed to show, kept so clearPicks can take each one out of the shared model.
     */
    private final List<MediaDataBean> items = new ArrayList<>();
    private final long now = System.currentTimeMillis();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Hawk.init(activity).build();
        // Default for the tests: multiple pick with a limit of nine; single tests override these.
        screen.options.setType(ImagePickType.MULTI);
        screen.options.setMaxNum(9);
    }

    @After
    public void clearPicks() {
        // ImageDataModel outlives each test, so picks left behind would skew hasDataInResult and
        // getResultNum in later tests.
        for (MediaDataBean bean : items) {
            ImageDataModel.getInstance().delDataFromResult(bean);
        }
    }

    @Test
    public void refreshShowsDaysNewestFirstWithTheirImages() throws IOException {
        MediaDataBean older = image("older.png", now - 3 * DAY);
        MediaDataBean today = image("today.png", now, 40, 20);
        MediaDataBean earlierToday = image("earlier.png", now - 1000);
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen);
        // The beans go in oldest first, so the row order checked below comes from the adapter's
        // own sorting by modification time.
        RecyclerView grid = show(adapter, older, today, earlierToday);

        // Expected rows: 0 today's header, 1 today, 2 earlierToday, 3 the older day's header, 4
        // older; newest days first, and newest first within a day.
        assertEquals("今天", text(grid, 0, R.id.item_date_title));
        assertSame(today, adapter.getDatas().get(1));
        assertSame(earlierToday, adapter.getDatas().get(2));
        // The older header shows the date formatted with this pattern; building it from the same
        // instant keeps the check independent of the current date.
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(now - 3 * DAY)),
                text(grid, 3, R.id.item_date_title));
        assertSame(older, adapter.getDatas().get(4));
        // The 40x20 file comes back at full size, so the sample size stayed 1 for whatever size
        // the adapter requests.
        Bitmap shown = ((BitmapDrawable) image(grid, 1).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());
        // Image rows are 80dp tall in the default view; after switching currentPreView to
        // PREVIEW_DAY and rebinding, the same row is 200dp.
        assertEquals(dp(80), grid.getChildAt(1).getHeight());

        adapter.currentPreView = ImageDataRecyclerViewAdapter.PREVIEW_DAY;
        adapter.notifyDataSetChanged();
        layout(grid);
        assertEquals(dp(200), grid.getChildAt(1).getHeight());
    }

    @Test
    public void emptyOrNullRefreshKeepsTheGrid() throws IOException {
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen);
        RecyclerView grid = show(adapter, image("a.png", now));
        // A null list and an empty list are both ignored: the previous header and image stay,
        // still two children.
        adapter.refreshDatas(null);
        adapter.refreshDatas(new ArrayList<MediaDataBean>());
        layout(grid);
        assertEquals(2, grid.getChildCount());
        assertEquals("今天", text(grid, 0, R.id.item_date_title));
    }

    @Test
    public void yearViewShowsEachYearThenItsMonthGrids() throws IOException {
        screen.options.setNeedCamera(true);
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen);
        adapter.currentPreView = ImageDataRecyclerViewAdapter.PREVIEW_YEAR;
        // With the year view, four files give two years; 2026 holds December, with two files, and
        // November, while 2025 holds June.
        RecyclerView grid = show(adapter, image("a.png", time(2026, 12, 3)), image("b.png", time(2026, 12, 1)),
                image("c.png", time(2026, 11, 20)), image("d.png", time(2025, 6, 2)));

        // Five rows: one header per year followed by one row per month, and no camera tile even
        // though needCamera is set.
        assertEquals(5, grid.getChildCount());
        assertEquals("2026年", text(grid, 0, R.id.item_date_title));
        assertEquals("12月", text(grid, 1, R.id.item_content_month_tv));
        // Each month row holds its own inner grid, whose adapter has one item per file in that
        // month.
        assertEquals(2, month(grid, 1).getAdapter().getItemCount());
        assertEquals("11月", text(grid, 2, R.id.item_content_month_tv));
        assertEquals("2025年", text(grid, 3, R.id.item_date_title));
        // Month labels are zero-padded, so June shows as 06.
        assertEquals("06月", text(grid, 4, R.id.item_content_month_tv));
        assertEquals(1, month(grid, 4).getAdapter().getItemCount());
    }

    @Test
    public void cameraTileComesFirstAndTakesPhotos() throws IOException {
        screen.options.setNeedCamera(true);
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen);
        RecyclerView grid = show(adapter, image("a.png", now), image("b.png", now - 1000));

        // With the camera on, row 0 is the camera tile, which pushes the header to row 1 and the
        // two images to rows 2 and 3.
        assertEquals(4, grid.getChildCount());
        assertEquals("拍照", text(grid, 0, R.id.tv_first_text));
        assertEquals("今天", text(grid, 1, R.id.item_date_title));
        grid.getChildAt(0).performClick();
        assertEquals(1, screen.photos);

        // Options are read again at bind time, so a rebind and a layout are enough to relabel the
        // tile for photo or video; no refresh is needed.
        screen.options.setNeedVideo(true);
        adapter.notifyDataSetChanged();
        layout(grid);
        assertEquals("拍照或者摄像", text(grid, 0, R.id.tv_first_text));
    }

    @Test
    public void indicatorPicksAndUnpicksAndStoresLastPosition() throws IOException {
        MediaDataBean bean = image("b.png", now - 1000);
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen, "m");
        RecyclerView grid = show(adapter, image("a.png", now), bean);
        // Row 2 is the second image, after the header and a.png.
        View indicator = indicator(grid, 2);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(R.drawable.ck_imagepicker_grid_normal, resId(indicator.getBackground()));

        indicator.performClick();
        assertTrue(ImageDataModel.getInstance().hasDataInResult(bean));
        assertEquals(R.drawable.ck_imagepicker_grid_selected, resId(indicator.getBackground()));
        assertEquals(1, screen.selectNum);
        // The key is LastCheckPicPos_ followed by the suffix "m" given to the constructor, and the
        // value is the adapter position of the picked row.
        assertEquals(Integer.valueOf(2), Hawk.get("LastCheckPicPos_m"));

        // A second click on the same indicator unpicks the bean, restores the normal drawable and
        // reports a count of 0.
        indicator.performClick();
        assertFalse(ImageDataModel.getInstance().hasDataInResult(bean));
        assertEquals(R.drawable.ck_imagepicker_grid_normal, resId(indicator.getBackground()));
        assertEquals(0, screen.selectNum);
    }

    @Test
    public void pickingBeyondTheMaximumWarnsInstead() throws IOException {
        screen.options.setMaxNum(1);
        MediaDataBean second = image("b.png", now - 1000);
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen);
        RecyclerView grid = show(adapter, image("a.png", now), second);
        // With a limit of 1, the first pick succeeds; the second calls warningMaxNum once and
        // leaves the model at one pick.
        indicator(grid, 1).performClick();
        indicator(grid, 2).performClick();

        assertEquals(1, screen.warnings);
        assertFalse(ImageDataModel.getInstance().hasDataInResult(second));
        assertEquals(1, ImageDataModel.getInstance().getResultNum());
    }

    @Test
    public void singlePickAndVideosHideTheIndicator() throws IOException {
        // An empty file of type 1, so it is treated as a video, dated just before a.png.
        File video = folder.newFile("v.mp4");
        video.setLastModified(now - 1000);
        MediaDataBean videoBean = new MediaDataBean(video.getPath(), 1);
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen);
        RecyclerView grid = show(adapter, image("a.png", now), videoBean);
        assertEquals(View.VISIBLE, indicator(grid, 1).getVisibility());
        // In multiple-pick mode only photos show the indicator; the video row at position 2 hides
        // it.
        assertEquals(View.GONE, indicator(grid, 2).getVisibility());

        screen.options.setType(ImagePickType.SINGLE);
        adapter.notifyDataSetChanged();
        layout(grid);
        // Switching to SINGLE and rebinding hides the indicator on photos too.
        assertEquals(View.GONE, indicator(grid, 1).getVisibility());
    }

    @Test
    public void tappingAnImageReportsItAndItsPosition() throws IOException {
        MediaDataBean bean = image("b.png", now - 1000);
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen);
        RecyclerView grid = show(adapter, image("a.png", now), bean);
        image(grid, 2).performClick();
        assertSame(bean, screen.clicked);
        // The position counts the header row, so the second image is reported at 2, not 1.
        assertEquals(2, screen.clickedPosition);
    }

    @Test
    public void horizontalDragAcrossAMonthPicksEachCellOnceAndVerticalPicksNone() throws IOException {
        MediaDataBean first = image("a.png", now);
        MediaDataBean second = image("b.png", now - 1000);
        MediaDataBean third = image("c.png", now - 2000);
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen);
        adapter.currentPreView = ImageDataRecyclerViewAdapter.PREVIEW_YEAR;
        // In the year view, row 0 is the year header and row 1 is the month row, whose inner grid
        // holds the three same-day cells side by side.
        RecyclerView inner = month(show(adapter, first, second, third), 1);
        View cell0 = inner.getChildAt(0);
        View cell1 = inner.getChildAt(1);
        float y = cell0.getTop() + cell0.getHeight() / 2f;
        float x0 = cell0.getLeft() + cell0.getWidth() / 2f;
        float x1 = cell1.getLeft() + cell1.getWidth() / 2f;

        // The drag touches each cell at two points, yet both stay picked and the count is 2, so a
        // cell already passed in the same drag is not toggled back.
        drag(inner, new float[]{x0, y}, new float[]{x0 + 5, y}, new float[]{x1, y}, new float[]{x1 + 5, y});
        assertTrue(ImageDataModel.getInstance().hasDataInResult(first));
        assertTrue(ImageDataModel.getInstance().hasDataInResult(second));
        assertEquals(2, screen.selectNum);

        View cell2 = inner.getChildAt(2);
        float x2 = cell2.getLeft() + cell2.getWidth() / 2f;
        // A mostly vertical drag over the third cell leaves it unpicked.
        drag(inner, new float[]{x2, y}, new float[]{x2 + 1, y + 10}, new float[]{x2, y + 20});
        assertFalse(ImageDataModel.getInstance().hasDataInResult(third));
    }

    @Test
    public void storedSelectionShowsUnderTheMask() throws IOException {
        MediaDataBean stored = image("b.png", now - 1000);
        // A list of paths stored under selectImg_ plus the key suffix marks items as already
        // chosen before the grid is built.
        Hawk.put("selectImg_m", new ArrayList<>(Arrays.asList(stored.getMediaPath())));
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen, "m");
        RecyclerView grid = show(adapter, image("a.png", now), stored);
        // Only the row whose path is in the stored list shows the mask.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.view_imagepicker_mask).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.view_imagepicker_mask).getVisibility());
    }

    @Test
    public void undecodableFileShowsTheErrorPicture() throws IOException {
        File broken = folder.newFile("broken.png");
        // Text bytes under a .png name make decoding return null, so the error drawable is shown.
        java.nio.file.Files.write(broken.toPath(), "not an image".getBytes());
        ImageDataRecyclerViewAdapter adapter = new ImageDataRecyclerViewAdapter(activity, screen);
        RecyclerView grid = show(adapter, new MediaDataBean(broken.getPath(), 0));
        assertEquals(R.drawable.glide_default_picture, resId(image(grid, 1).getDrawable()));
    }

    /**
     * Records the beans for clean-up, builds a grid inside the activity, hands the adapter a
     * resizable copy of the beans and lays the grid out.
     */
    private RecyclerView show(ImageDataRecyclerViewAdapter adapter, MediaDataBean... beans) {
        items.addAll(Arrays.asList(beans));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        adapter.refreshDatas(new ArrayList<>(Arrays.asList(beans)));
        layout(grid);
        return grid;
    }

    /**
     * Exact specs at 500x3000 are tall enough to create every row these tests use, so child index
     * equals adapter position.
     */
    private static void layout(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 500, 3000);
    }

    /**
     * Sends a DOWN at the first point, a MOVE at each later point 1 ms apart, then an UP at the
     * last point, all sharing one down time; coordinates are in the target view's own space,
     * matching its children's left and top.
     */
    private static void drag(View view, float[]... points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + points.length, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    private MediaDataBean image(String name, long modified) throws IOException {
        return image(name, modified, 4, 4);
    }

    /**
     * The modification time set here is what the adapter groups and orders by; type 0 marks the
     * bean as a photo. Reusing a name within one test would make newFile throw.
     */
    private MediaDataBean image(String name, long modified, int width, int height) throws IOException {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return new MediaDataBean(file.getPath(), 0);
    }

    /**
     * Calendar months count from zero, hence month - 1; noon keeps the instant well inside the
     * given day.
     */
    private static long time(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 12, 0, 0);
        return calendar.getTimeInMillis();
    }

    private static String text(RecyclerView grid, int row, int id) {
        return ((TextView) grid.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static ImageView image(RecyclerView grid, int row) {
        return grid.getChildAt(row).findViewById(R.id.img_imagepicker_grid_content);
    }

    private static View indicator(RecyclerView grid, int row) {
        return grid.getChildAt(row).findViewById(R.id.ck_imagepicker_grid_content);
    }

    private static RecyclerView month(RecyclerView grid, int row) {
        return grid.getChildAt(row).findViewById(R.id.item_recyclerview);
    }

    /**
     * The Robolectric shadow records the resource id a drawable was built from, so drawables are
     * compared by id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Converts dp to pixels with the system density, rounding half up; e.g. at density 1.5, 80dp
     * gives 120.5, stored as 120.
     */
    private static int dp(int value) {
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }

    /**
     * Records each adapter callback for the assertions; selectNum and clickedPosition start at -1,
     * so a callback never made differs from a reported 0.
     */
    static class Screen implements IImageDataView {
        final ImagePickerOptions options = new ImagePickerOptions();
        int photos;
        int warnings;
        int selectNum = -1;
        MediaDataBean clicked;
        int clickedPosition = -1;

        @Override
        public ImagePickerOptions getOptions() {
            return options;
        }

        @Override
        public void startTakePhoto() {
            photos++;
        }

        @Override
        public void onImageClicked(MediaDataBean bean, int position) {
            clicked = bean;
            clickedPosition = position;
        }

        @Override
        public void warningMaxNum() {
            warnings++;
        }

        @Override
        public void onSelectNumChanged(int num) {
            selectNum = num;
        }
    }
}
