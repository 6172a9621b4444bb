/*
 * Robolectric tests that drive MainActivity through its buttons, toolbar menu and
 * onActivityResult, then check the intents it starts and the toasts it shows. Each test builds a
 * fresh activity and grants runtime permissions through the application shadow before clicking.
 * Tests idle the main looper so that work posted by a click or by ad callbacks runs before the
 * next check. MediaProvider, registered under the MediaStore authority, lets the camera path
 * insert, write, query and read back an image.
 */
package com.bramerel.swiper;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startsWithButtonsAndMenu() {
        // setupActivity runs the activity through create, start and resume, so the layout and
        // toolbar menu are ready when the views are read.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("My Creation", text(main, R.id.tv_myCreation));
        assertEquals("Take Photo", text(main, R.id.tvTakePhoto));
        assertEquals("Select Picture", text(main, R.id.tvSelectPic));
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Share", menu.findItem(R.id.item_share).getTitle());
        assertEquals("Rate", menu.findItem(R.id.item_rate).getTitle());
        assertEquals("More apps", menu.findItem(R.id.item_more).getTitle());
    }

    @Test
    public void menuSharesAndToastsWhenNothingOpensALink() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.item_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The whole share text is compared exactly, including its leading and trailing blank
        // lines.
        assertEquals("\nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id="
                + "com.bramerel.swiper\n\n", send.getStringExtra(Intent.EXTRA_TEXT));

        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // This is how the rate and more-apps items reach their unable_to_find toast.
        shadowOf(main.getApplication()).checkActivities(true);
        for (int item : new int[] {R.id.item_rate, R.id.item_more}) {
            // Resetting before each click makes the assertion read the toast from that click only,
            // not one left over from the previous item.
            ShadowToast.reset();
            shadowOf(main).clickMenuItem(item);
            assertEquals(main.getString(R.string.unable_to_find), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void selectPictureOpensPickerAndResultsWithoutImageToast() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The storage permission is granted first so that the click goes straight to the picker.
        // The idle runs whatever the click posted before the started intent is read.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.tvSelectPic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.RESULT_FROM_GALLERY, picker.requestCode);
        // The started intent is a chooser whose wrapped EXTRA_INTENT carries ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        // An empty intent has no data uri, which MainActivity answers with the "Cannot Get String"
        // toast.
        main.onActivityResult(MainActivity.RESULT_FROM_GALLERY, RESULT_OK, new Intent());
        assertEquals("Cannot Get String", ShadowToast.getTextOfLatestToast());
        // A crop error shows the message of the Throwable passed in EXTRA_ERROR.
        main.onActivityResult(UCrop.REQUEST_CROP, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new Throwable("crop failed")));
        assertEquals("crop failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takePhotoGoesThroughCameraAndMediaStoreToCrop() throws Exception {
        // Mounted external storage and a provider under MediaStore.AUTHORITY must both be in place
        // before the activity is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        main.findViewById(R.id.tvTakePhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is asked to write temp_photo.jpeg through the app's own provider, under its
        // external path.
        assertEquals("content://com.bramerel.swiper.provider/external/temp_photo.jpeg",
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        // The first result comes before the photo file exists, so it must toast. The second comes
        // after jpeg writes the file and must go on to the crop request.
        main.onActivityResult(camera.requestCode, RESULT_OK, null);
        assertEquals("cannot take picture", ShadowToast.getTextOfLatestToast());
        ScreensTest.jpeg(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg"), Color.RED);
        main.onActivityResult(camera.requestCode, RESULT_OK, null);
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(MyUCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // An input uri under the MediaStore authority shows the photo went through MediaProvider.
        // A non-null decode shows its bytes were written into the file that MediaProvider maps to
        // that uri.
        Uri input = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        assertEquals(MediaStore.AUTHORITY, input.getAuthority());
        assertNotNull(BitmapFactory.decodeStream(main.getContentResolver().openInputStream(input)));
    }

    @Test
    public void adsShowBannerAndPutInterstitialBeforeRequests() {
        // The activity is created and started but not resumed. A click at this point starts the
        // camera at once, with no ad step in between.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity main = controller.get();
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.tvTakePhoto).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());

        // After resume and an idle, the banner is visible. Each click then starts nothing right
        // away, and the requested activity starts only after another idle, once the posted ad
        // callbacks have run.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        for (int button : new int[] {R.id.tvTakePhoto, R.id.tvSelectPic}) {
            main.findViewById(button).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shadowOf(main).getNextStartedActivity());
        }
    }

    /** Android's part, which Robolectric lacks: a MediaStore that keeps images as files in the cache folder. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Counts inserts so that each one gets a new id: 1, then 2, and so on.
         */
        private int lastId;

        private File file(Uri uri) {
            // The file name comes from the uri's last segment, so a uri ending in 3 maps to media3
            // in the cache folder.
            return new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert creates no file; the file appears when openFile is called in a write mode,
            // since parseMode("w") includes create and truncate.
            return ContentUris.withAppendedId(uri, ++lastId);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the projection or selection, the cursor holds one row whose DATA column is
            // the path of the uri's cache file.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[] {file(uri).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Every update reports one row changed and stores nothing.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns 1 only when a file existed for the uri and was removed; otherwise 0.
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
