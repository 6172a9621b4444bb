/*
 * Wraps a UCrop builder so that a crop request opens MyUCropActivity instead of UCrop's own
 * screen. Callers build it with of, chain the option methods, then call start. They read the
 * returned intent with the static getOutput and getError, which defer to UCrop.
 */
package com.bramerel.swiper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

/**
 * UCrop that starts the app's own crop screen, MyUCropActivity, with UCrop's extras and under
 * UCrop.REQUEST_CROP.
 */
public class MyUcrop {
    private final UCrop uCrop;

    private MyUcrop(UCrop uCrop) {
        this.uCrop = uCrop;
    }

    public static MyUcrop of(Uri source, Uri destination) {
        return new MyUcrop(UCrop.of(source, destination));
    }

    public MyUcrop useSourceImageAspectRatio() {
        uCrop.useSourceImageAspectRatio();
        return this;
    }

    public MyUcrop withOptions(Options options) {
        uCrop.withOptions(options);
        return this;
    }

    public void start(Activity activity) {
        // getIntent packs the source, destination and options as UCrop extras. setClass changes
        // only the target component, so those extras reach MyUCropActivity exactly as UCrop wrote
        // them.
        Intent intent = uCrop.getIntent(activity).setClass(activity, MyUCropActivity.class);
        activity.startActivityForResult(intent, UCrop.REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return UCrop.getOutput(intent);
    }

    public static Throwable getError(Intent intent) {
        return UCrop.getError(intent);
    }

    public static class Options extends UCrop.Options {
    }
}
