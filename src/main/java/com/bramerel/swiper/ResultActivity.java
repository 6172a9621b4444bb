/*
 * Decodes the image named by the uri extra and cuts it into count strips of equal width. Each
 * strip is written as a JPEG under the next free five-digit number in the creations folder and
 * added as an ImageView to ll_result. startResultActivity is the way in that sets both extras.
 * getCreationsDir is the single place that names the folder, so this screen and MyCreationActivity
 * agree on it.
 */
package com.bramerel.swiper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Cuts the cropped image into equal panels, left to right, saves them in the creations folder and
 * shows them in order.
 */
public class ResultActivity extends AppCompatActivity {
    static final String EXTRA_URI = "uri";
    static final String EXTRA_COUNT = "count";

    public static void startResultActivity(Activity activity, Uri uri, int count) {
        activity.startActivity(new Intent(activity, ResultActivity.class)
                .putExtra(EXTRA_URI, uri).putExtra(EXTRA_COUNT, count));
    }

    /**
     * The one folder, named after the app in external storage, that MyCreationActivity lists.
     */
    static File getCreationsDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Bitmap bitmap = null;
        // The try-with-resources closes the stream. decodeStream returns null for bytes it cannot
        // decode, and that null takes the same toast-and-finish path as an IOException.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getParcelableExtra(EXTRA_URI))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, "Cannot read the cropped image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // With no count extra the default of 1 yields one panel holding the whole image. The
        // division truncates, so the right-hand remainder is dropped: a 1000-pixel-wide image with
        // count 3 gives panels 333 wide starting at x 0, 333 and 666, and the last pixel column is
        // unused.
        int count = getIntent().getIntExtra(EXTRA_COUNT, 1);
        int width = bitmap.getWidth() / count;
        File dir = getCreationsDir(this);
        // The result of mkdirs is ignored; if the folder cannot be made, each save below fails
        // into its toast.
        dir.mkdirs();
        LinearLayout ll_result = findViewById(R.id.ll_result);
        // Numbered names keep the panels in order; numbers already taken by earlier results are
        // skipped, so nothing is overwritten.
        int number = 0;
        for (int i = 0; i < count; i++) {
            Bitmap panel = Bitmap.createBitmap(bitmap, i * width, 0, width, bitmap.getHeight());
            File file;
            // number starts at 0 on every onCreate and only grows. If 00000 to 00002 already
            // exist, the first panel probes past them to 00003, and the next panel begins probing
            // at 00004.
            do {
                file = new File(dir, String.format(Locale.US, "%05d.jpg", number++));
            } while (file.exists());
            try (OutputStream out = new FileOutputStream(file)) {
                panel.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                // The panel is still added to the screen when its file could not be written.
                Toast.makeText(this, "Cannot save " + file.getName(), Toast.LENGTH_SHORT).show();
            }
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(panel);
            ll_result.addView(imageView);
        }
    }
}
