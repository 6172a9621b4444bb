/*
 * Home screen where the user takes a photo or picks an image, crops it to a ratio between 1:1 and
 * 10:1, and passes the cropped file and the ratio to ResultActivity. A take-photo or
 * select-picture click first shows the interstitial ad if one is loaded. Closing the ad, or having
 * no ad ready, starts a runtime permission request. Its granted callback opens the camera or a
 * content picker. onActivityResult sends picked or captured images to the cropper and forwards the
 * crop result. The isForCamera and isForGallery flags carry the chosen action across the ad
 * display.
 */
package com.bramerel.swiper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for the camera and picker results; onActivityResult tells results apart by
     * them.
     */
    public static final int RESULT_FROM_CAMERA = 99;
    public static final int RESULT_FROM_GALLERY = 98;

    /**
     * One request code shared by both permission requests, so getPermissionYes must tell camera
     * from gallery by which permission was granted.
     */
    public static final int RESULT_PERMISSION = 999;
    private RecyclerView recyclerView;

    /**
     * Set just before the interstitial is shown and cleared in its close callback, so the gallery
     * flow resumes only after the ad closes.
     */
    private boolean isForGallery = false;

    private boolean isForCamera = false;

    /**
     * Created in setAdMob from onResume, so it is null until the first resume; onClick checks for
     * that.
     */
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private LinearLayout ll_myCreation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tv_myCreation = findViewById(R.id.tv_myCreation);
        TextView tvTakePhoto = findViewById(R.id.tvTakePhoto);
        TextView tvSelectPic = findViewById(R.id.tvSelectPic);

        tv_myCreation.setOnClickListener(this);
        tvSelectPic.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Camera output goes to the external storage root when it is mounted, otherwise to the
            // app's internal files directory.
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        // Built once here and reused for every banner and interstitial load, including the reload
        // after each interstitial closes.
        adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("1623FA7E33BBF17075B5B7CCF8BC0EDF").addTestDevice("13C7C2121478082EBE76ED8CA25B5A46")
                .addTestDevice("1E00CDB4A12CB7925E9BA8C8C1ACE93A").addTestDevice("41B3C249DF206FB71872D4D7EFFE109D").build();


    }

    /**
     * Runs on every resume: it reloads the banner and replaces the interstitial with a new,
     * freshly loading instance. The banner is shown only once an ad loads and is hidden when
     * loading fails or the ad closes.
     */
    protected void setAdMob() {
        final AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                adView.setVisibility(View.GONE);
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_unit));

        interstitialAd.loadAd(adRequest);

    }

    /**
     * Callers show the ad only when isLoaded() is true. The listener set here replaces the default
     * one and drives the follow-up action when the ad closes.
     */
    protected void showInterstitial() {
        interstitialAd.show();
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {

                if (isForGallery) {
                    isForGallery = false;
                    // The gallery path asks for storage write permission, and the camera path asks
                    // for CAMERA. Both go through the same callback methods.
                    AndPermission.with(MainActivity.this)
                            .requestCode(RESULT_PERMISSION)
                            .permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .callback(MainActivity.this)
                            .start();
                }
                if (isForCamera) {
                    isForCamera = false;
                    AndPermission.with(MainActivity.this)
                            .requestCode(RESULT_PERMISSION)
                            .permission(android.Manifest.permission.CAMERA)
                            .callback(MainActivity.this)
                            .start();
                }
                // Loads the next interstitial so a later click can show an ad again.
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Any other id, such as an unhandled menu entry, falls
        // through to the superclass.
        boolean flag;

        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                flag = true;

                break;

            case R.id.item_share:
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/*");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name" + getString(R.string.app_name));
                    String shareText = "\nLet me recommend you this application\n\n";
                    shareText = shareText + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(sendIntent, "Choose One"));

                } catch (Exception e) {
                    // Any failure while sharing is only logged; the item still counts as handled.
                    e.printStackTrace();
                }
                flag = true;

                break;

            case R.id.item_rate:
                // The market: scheme needs a store app; without one, startActivity throws
                // ActivityNotFoundException and a toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.unable_to_find) , Toast.LENGTH_SHORT).show();
                }
                flag = true;

                break;

            case R.id.item_more:
                Uri uri2 = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio");
                Intent myAppLinks = new Intent(Intent.ACTION_VIEW, uri2);
                try {
                    startActivity(myAppLinks);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.unable_to_find), Toast.LENGTH_SHORT).show();
                }
                flag = true;

                break;


            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * AndPermission calls this when the request succeeds. A granted CAMERA permission opens the
     * camera. Any other grant, here the storage permission, opens a chooser for any image content,
     * answered under RESULT_FROM_GALLERY.
     */
    @PermissionYes(RESULT_PERMISSION)
    private void getPermissionYes(List<String> grantedPermissions) {

        if (grantedPermissions.contains(android.Manifest.permission.CAMERA)) {
            cameraIntent();
        } else {
            Intent showImages = new Intent();
            showImages.setType("image/*");
            showImages.setAction(Intent.ACTION_GET_CONTENT);
            showImages.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(showImages, "Choose Image"), RESULT_FROM_GALLERY);
        }
    }

    /**
     * A denial is ignored, so the click has no visible effect.
     */
    @PermissionNo(RESULT_PERMISSION)
    private void getPermissionNo(List<String> deniedPermissions) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_myCreation:
                startActivity(new Intent(this,MyCreationActivity.class));
                break;
            case R.id.tvTakePhoto:
                // With no ad ready, for example before the first load finishes, the permission
                // request starts at once and no flag is set.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    isForCamera = true;
                    showInterstitial();
                } else {
                    AndPermission.with(MainActivity.this)
                            .requestCode(RESULT_PERMISSION)
                            .permission(android.Manifest.permission.CAMERA)
                            .callback(MainActivity.this)
                            .start();
                }

                break;

            case R.id.tvSelectPic:
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    isForGallery = true;
                    showInterstitial();
                } else {
                    AndPermission.with(MainActivity.this)
                            .requestCode(RESULT_PERMISSION)
                            .permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .callback(MainActivity.this)
                            .start();
                }
                break;
        }
    }

    /**
     * Configures the cropper. It starts at the source image's aspect ratio, and free-style crop is
     * off. The ratio choices are ten entries from 1:1 to 10:1, with index 2 (3:1) selected by
     * default. The crop grid starts with no rows or columns, and output is written at quality 100.
     * The ratio the user picks is read back later as the panel count in getImageArray.
     */
    private MyUcrop getUCrop(MyUcrop uCrop) {
        uCrop = uCrop.useSourceImageAspectRatio();
        MyUcrop.Options options = new MyUcrop.Options();
        options.setFreeStyleCropEnabled(false);
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.SCALE);
        options.setToolbarColor(getResources().getColor(android.R.color.transparent));
        options.setToolbarWidgetColor(getResources().getColor(R.color.colorAccent));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        options.setActiveWidgetColor(getResources().getColor(R.color.colorPrimary));
        options.setAspectRatioOptions(2, new AspectRatio("1", 1, 1),
                new AspectRatio("2", 2, 1),
                new AspectRatio("3", 3, 1),
                new AspectRatio("4", 4, 1),
                new AspectRatio("5", 5, 1),
                new AspectRatio("6", 6, 1),
                new AspectRatio("7", 7, 1),
                new AspectRatio("8", 8, 1),
                new AspectRatio("9", 9, 1),
                new AspectRatio("10", 10, 1));
        options.setCropGridColumnCount(0);
        options.setCompressionQuality(100);
        options.setCropGridRowCount(0);
        uCrop = uCrop.withOptions(options);
        return uCrop;
    }

    private void getImage(Uri data) {
        MyUcrop myUcrop;
        // The output is always the same ".jpg" file in the cache directory, so each crop
        // overwrites the previous one.
        myUcrop = MyUcrop.of(data, Uri.fromFile(new File(getCacheDir(), ".jpg")));
        myUcrop = getUCrop(myUcrop);
        // onActivityResult handles the cropper's result under UCrop.REQUEST_CROP.
        myUcrop.start(MainActivity.this);
    }

    /**
     * Shows the cropper's error message, or a generic text when the result carries no error.
     */
    private void showError(Intent data) {
        Throwable error = MyUcrop.getError(data);
        if (error != null) {
            Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MainActivity.this, "Unexpected Error", Toast.LENGTH_SHORT).show();
        }
    }

    private void getImageArray(Intent data) {

        Uri croppedFileUri = MyUcrop.getOutput(data);

        // The ratio arrives as a float, defaulting to 2 when absent. The cast truncates, so 3:1
        // (3.0) gives 3, and a value such as 2.7 would give 2.
        int count = (int) data.getFloatExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, 2);
        if (croppedFileUri != null) {
            ResultActivity.startResultActivity(MainActivity.this, croppedFileUri, count);

        } else {
            Toast.makeText(MainActivity.this, "Cannot retrieve cropped image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks a camera app to write the full-size photo into mFileTemp through the FileProvider
     * authority. The read-grant flag lets the camera app use that URI.
     */
    private void cameraIntent() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mImageCaptureUri = null;

        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = FileProvider.getUriForFile(this, "com.bramerel.swiper.provider", mFileTemp);
            }
            // When external storage is not mounted, no URI was made, so a null output extra is
            // passed.
            it.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            it.putExtra("return-data", true);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setTitle(it.getStringExtra("Done"));
            // If no camera app is installed, startActivityForResult throws
            // ActivityNotFoundException, which the catch below turns into a toast.
            startActivityForResult(it, RESULT_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "cannot take picture", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Assigned in onCreate. The camera writes into it, and the RESULT_FROM_CAMERA branch decodes
     * it.
     */
    private File mFileTemp;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpeg";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are routed. Cancelled results fall through, and the separate
        // check below handles only the cropper's error code.
        if (resultCode == RESULT_OK) {

            if (requestCode == RESULT_FROM_GALLERY) {

                // The picker can return without a data URI, which is reported with a toast instead
                // of cropping.
                if (data.getData() != null) {
                    getImage(data.getData());
                } else
                    Toast.makeText(MainActivity.this, "Cannot Get String", Toast.LENGTH_SHORT).show();


            } else if (requestCode == UCrop.REQUEST_CROP) {
                getImageArray(data);
            } else if (requestCode == RESULT_FROM_CAMERA) {
                // Decodes the photo the camera wrote to mFileTemp. A null bitmap, for example when
                // no file was written, stops the flow with a toast.
                cameraBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                if (cameraBitmap == null) {
                    Toast.makeText(this, "cannot take picture", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bitmap is inserted into the media store to get a content URI for the
                // cropper, so each camera shot adds a new image to the device gallery.
                Uri tempUri = getImageUri(getApplicationContext(), cameraBitmap);
                new File(getRealPathFromURI(tempUri));
                System.out.println(tempUri);
                getImage(tempUri);
            }
        }

        if (resultCode == UCrop.RESULT_ERROR) {
            showError(data);
        }
    }

    private Bitmap cameraBitmap;


    /**
     * Returns a URI parsed from the path string that MediaStore.Images.Media.insertImage gives
     * back for the new "Title" image.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Queries the URI with all columns, moves to the first row, and reads the DATA column. The URI
     * must resolve to at least one row.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Reloads the ads each time the screen returns to the foreground, for example after the
     * cropper or ResultActivity closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setAdMob();
    }
}
