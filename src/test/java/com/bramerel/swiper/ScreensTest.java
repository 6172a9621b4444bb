/*
 * Robolectric tests that feed real JPEGs made of coloured 100-pixel squares through MainActivity's
 * gallery and crop results. They then run MyUCropActivity, ResultActivity and MyCreationActivity
 * on those images. startCrop and result build each screen from the exact intent MainActivity
 * started, so the checks follow MainActivity's own extras. idleUntil polls, idling the main looper
 * between polls, because cropping finishes on another thread. Panels are saved to the Swiper
 * folder in external storage, so the grid test sees what the result screens wrote earlier in the
 * same test.
 */
package com.bramerel.swiper;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.view.OverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The crop, result and My Creation screens, each reached from MainActivity, on real JPEGs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * The tests take slices of these colours: the first four for the crop input, the first three
     * and the last two for the two results.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE};
    private MainActivity main;

    /** Writes a JPEG of 100x100 squares in the given colours, left to right. */
    static File jpeg(File file, int... colors) throws IOException {
        // Each colour adds a 100x100 square, so n colours give an n:1 image; four colours give
        // 400x100.
        Bitmap bitmap = Bitmap.createBitmap(100 * colors.length, 100, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            new Canvas(bitmap).drawRect(100 * i, 0, 100 * (i + 1), 100, paint);
        }
        // Creates the parent folder so the same helper can also write into external storage, as
        // MainActivityTest does for the camera photo.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Idles the main looper, while uCrop loads or crops on its own thread, until done holds or 5 s pass. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about 5 s in all. On timeout it returns without
        // failing, and the caller's own assertions then report the problem.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void startMain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /** Picks a 4:1 JPEG in the gallery and opens the crop screen that MainActivity asks for, image laid out. */
    private MyUCropActivity startCrop() throws Exception {
        // Four colours make a 400x100 image, so the picked image is 4:1.
        File picked = jpeg(new File(main.getCacheDir(), "picked.jpg"), Arrays.copyOf(COLORS, 4));
        main.onActivityResult(MainActivity.RESULT_FROM_GALLERY, RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, request.requestCode);
        assertEquals(MyUCropActivity.class.getName(), request.intent.getComponent().getClassName());
        MyUCropActivity crop = Robolectric.buildActivity(MyUCropActivity.class, request.intent).setup().get();
        // The overlay's column count stays 0 until the crop view has been set up, so a non-zero
        // value means the screen is ready to use.
        idleUntil(() -> gridColumns(crop) != 0);
        return crop;
    }

    private static int gridColumns(MyUCropActivity crop) {
        try {
            // Reads a private OverlayView field by reflection. An AssertionError is thrown if the
            // field cannot be found or read.
            Field field = OverlayView.class.getDeclaredField("mCropGridColumnCount");
            field.setAccessible(true);
            return field.getInt(crop.findViewById(R.id.view_overlay));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cropReturnsStripAndRatioToResultScreen() throws Exception {
        MyUCropActivity crop = startCrop();
        shadowOf(crop).clickMenuItem(R.id.menu_crop);
        // Cropping runs off the main thread, so the test waits for the activity to finish rather
        // than checking the result at once.
        idleUntil(crop::isFinishing);
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Bitmap strip = BitmapFactory.decodeFile(UCrop.getOutput(result).getPath());
        // The strip should be three times as wide as it is high; the 3-pixel tolerance allows for
        // rounding in the crop. The same result makes MainActivity ask for a count of 3 below.
        assertEquals(3 * strip.getHeight(), strip.getWidth(), 3);

        main.onActivityResult(UCrop.REQUEST_CROP, RESULT_OK, result);
        Intent resultScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), resultScreen.getComponent().getClassName());
        assertEquals(3, resultScreen.getIntExtra(ResultActivity.EXTRA_COUNT, 0));
    }

    @Test
    public void cropGridColumnsFollowTheRatio() throws Exception {
        MyUCropActivity crop = startCrop();
        // OverlayView draws this many inner lines. Two lines split the frame into three panels,
        // matching the default ratio.
        assertEquals(2, gridColumns(crop));
        ViewGroup ratios = crop.findViewById(R.id.layout_aspect_ratio);
        // The fifth ratio child gives four lines, which is five panels.
        ratios.getChildAt(4).performClick();
        assertEquals(4, gridColumns(crop));
        // a second click on the chosen ratio turns it to 1:5, which gives the same panels
        ratios.getChildAt(4).performClick();
        assertEquals(4, gridColumns(crop));
        RectF frame = ((OverlayView) crop.findViewById(R.id.view_overlay)).getCropViewRect();
        // Height is about five times width, within 5 pixels. This confirms the second click
        // flipped the ratio to 1:5 while the line count stayed at 4.
        assertEquals(frame.height(), 5 * frame.width(), 5);
    }

    /** Hands MainActivity a crop result of the given colours, as uCrop returns it, and opens the result screen. */
    private ResultActivity result(String name, int... colors) throws Exception {
        File file = new File(main.getCacheDir(), name);
        // With no colours no file is written, so ResultActivity gets a uri it cannot read, and the
        // ratio passed is 0.
        if (colors.length > 0) {
            jpeg(file, colors);
        }
        // The ratio passed equals the colour count, matching the image's width-to-height ratio:
        // three colours give 3.
        main.onActivityResult(UCrop.REQUEST_CROP, RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI,
                Uri.fromFile(file)).putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, (float) colors.length));
        return Robolectric.buildActivity(ResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private File[] saveThreeThenTwoPanels() throws Exception {
        // The first result, made of three colours, must show exactly three panels in ll_result.
        assertEquals(3, ((ViewGroup) result("a.jpg", Arrays.copyOf(COLORS, 3)).findViewById(R.id.ll_result)).getChildCount());
        result("b.jpg", Arrays.copyOfRange(COLORS, 3, 5));
        // Both results write to the same folder. Sorting by name lists 00000 to 00004: the three
        // panels from a.jpg, then the two from b.jpg.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Swiper").listFiles();
        Arrays.sort(files);
        assertEquals(5, files.length);
        return files;
    }

    @Test
    public void resultSavesPanelsInOrder() throws Exception {
        File[] files = saveThreeThenTwoPanels();
        for (int i = 0; i < 5; i++) {
            // The pixel at (50, 50) is the centre of each 100-pixel panel. JPEG compression shifts
            // colours slightly, so the test only requires the summed channel difference to stay
            // below 60.
            int pixel = BitmapFactory.decodeFile(files[i].getPath()).getPixel(50, 50);
            assertTrue(Math.abs(Color.red(COLORS[i]) - Color.red(pixel)) + Math.abs(Color.green(COLORS[i])
                    - Color.green(pixel)) + Math.abs(Color.blue(COLORS[i]) - Color.blue(pixel)) < 60);
        }
        // A result with no colours points at a file that was never written, which takes
        // ResultActivity's read-failure path.
        ResultActivity unreadable = result("missing.jpg");
        assertEquals("Cannot read the cropped image", ShadowToast.getTextOfLatestToast());
        assertTrue(unreadable.isFinishing());
    }

    private GridView openMyCreation() {
        // The grid screen is built from the intent the My Creation button starts.
        main.findViewById(R.id.tv_myCreation).performClick();
        return Robolectric.buildActivity(MyCreationActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.gv_myCreation);
    }

    @Test
    public void myCreationShowsSavedPanelsInOrder() throws Exception {
        // Before any result is saved, the grid must be empty, whether the folder is missing or
        // empty.
        assertEquals(0, openMyCreation().getCount());
        File[] files = saveThreeThenTwoPanels();
        GridView grid = openMyCreation();
        assertEquals(5, grid.getCount());
        for (int i = 0; i < 5; i++) {
            // Grid items are file uri strings in the same sorted name order as the folder listing.
            assertEquals(Uri.fromFile(files[i]).toString(), grid.getItemAtPosition(i));
            ImageView cell = grid.getChildAt(i).findViewById(R.id.iv_myCreation);
            // Each cell's height must equal the imageHeight that MyCreationActivity computed from
            // the screen width.
            assertEquals(MyCreationActivity.imageHeight, cell.getLayoutParams().height);
            assertNotNull(cell.getDrawable());
        }
    }
}
