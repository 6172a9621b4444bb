/*
 * Extends the uCrop screen so that, after the base setup, each aspect-ratio change sets the
 * overlay's target ratio and its grid column count.
 */
package com.bramerel.swiper;

import android.os.Bundle;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.callback.CropBoundsChangeListener;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;

public class MyUCropActivity extends UCropActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        final GestureCropImageView cropImageView = findViewById(R.id.image_view_crop);

        final OverlayView overlayView = findViewById(R.id.view_overlay);

        cropImageView.setCropBoundsChangeListener(new cropBoundsChangeListener(this, overlayView));
    }

    /**
     * Links the crop view to the overlay. It needs the overlay found in onCreate after
     * super.onCreate has inflated the layout.
     */
    private class cropBoundsChangeListener implements CropBoundsChangeListener {
         final MyUCropActivity myUCropActivity;
         final OverlayView overlayView;

        cropBoundsChangeListener(MyUCropActivity myUCropActivity, OverlayView overlayView) {
            this.myUCropActivity = myUCropActivity;
            this.overlayView = overlayView;
        }

        /**
         * A ratio below 1 is inverted first, so portrait and landscape forms get the same count.
         * The count is the truncated ratio minus one: 3:1 gives 2, 1:1 gives 0, and 1:4 (0.25)
         * becomes 4 and gives 3.
         */
        public void onCropAspectRatioChanged(float aspectRatio) {
            overlayView.setTargetAspectRatio(aspectRatio);
            if (aspectRatio < 1.0f) {
                aspectRatio = 1.0f / aspectRatio;
            }
            overlayView.setCropGridColumnCount((int) aspectRatio - 1);
        }
    }
}
