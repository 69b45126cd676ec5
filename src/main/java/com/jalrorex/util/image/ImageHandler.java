/*
 * Helpers for getting and preparing images: intents for the in-app camera, the custom gallery
 * picker and a crop screen, a writable external-cache image file, icon tinting and a photo options
 * popup. The start methods launch for a result with the request codes CAMERA or GALLERY, and
 * isRequestFromCamera accepts those and also CROP when results come back. The gallery key
 * IMAGE_OUTPUT_LOCATION must match the key CustomBucketHomeFragmentActivity reads.
 */
package com.jalrorex.util.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;

import ban.card.payanywhere.R;

import com.jalrorex.api.LoginApi;
import com.jalrorex.api.interfaces.IFileApi;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.enums.ImageType;
import com.jalrorex.presentation.views.camera.CameraActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

public class ImageHandler {
    public static final int CAMERA = 0;
    public static final int GALLERY = 1;
    public static final int CROP = 3;
    private static final int OUTPUT_WIDTH = 200;
    private static final int OUTPUT_HEIGHT = 200;

    public static Drawable applyColorFilter(Drawable iconDrawable, int color) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource; MODULATE multiplies the icon's colors by the given color.
        iconDrawable.mutate().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.MODULATE));
        return iconDrawable;
    }

    public static boolean checkFsWritable(File dir) {
        // A missing directory is created first; if that fails, or if the path already exists as a
        // plain file, the result is false.
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }
        return dir.canWrite();
    }

    @Nullable
    public static File createImageFile(Context context, LoginApi loginApi, final IFileApi fileApi,
                                       ImageType imageType) {
        final String TAG = "ImageHandler";
        final File imageFileFolder =
                context.getExternalCacheDir();

        // Returns null when the external cache is unavailable or cannot be written to, so callers
        // must handle a null file.
        if (imageFileFolder == null) {
            NABLog.e(TAG, "External cache directory not available, can't create file for " + imageType.toString());
            return null;
        }

        if (!checkFsWritable(imageFileFolder)) {
            NABLog.e(TAG, "External cache directory not writable, can't create file for " + imageType);
            return null;
        }

        // Naming is left to ImageType.getFileForImageType and creation to fileApi, and fileApi's
        // result is returned unchanged.
        return fileApi.createNewFile(imageFileFolder, ImageType.getFileForImageType(loginApi, imageFileFolder, imageType));
    }

    /**
     * Builds the same intent as startCamera but returns it, so the caller can launch it with its
     * own request code.
     */
    public static Intent createStartCameraForResultIntent(Context context, Uri outputUri) {
        Intent startCameraIntent = new Intent();
        startCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startCameraIntent.setClass(context, CameraActivity.class);
        return startCameraIntent;
    }

    public static Intent createStartGalleryForResultIntent(Context context, Uri outputUri) {
        Intent startGalleryIntent = new Intent();
        startGalleryIntent.putExtra("IMAGE_OUTPUT_LOCATION", outputUri);
        startGalleryIntent.setClass(context, CustomBucketHomeFragmentActivity.class);
        return startGalleryIntent;
    }

    public static Intent getCropIntent(Context context, Uri path) {
        // Only the URI's path part is passed, so the crop screen receives a file path rather than
        // a URI string.
        return new Intent(context,
                CropImage.class)
                .putExtra("image-path", path.getPath())
                .putExtra("scale", true);
    }

    public static Intent setCropExtras(Intent cropIntent, ImageType imageType) {
        // Sale items are cropped square and scaled to 200 by 200; every other type only keeps a
        // 1:1 aspect ratio. The same intent is returned with the extras added.
        switch (imageType) {
            case SALE_ITEM:
                return cropIntent.putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputX", OUTPUT_WIDTH)
                        .putExtra("outputY", OUTPUT_HEIGHT);
            default:
                return cropIntent.putExtra("aspectX", 1).putExtra("aspectY", 1);
        }
    }

    public static void showPhotoOptionMenu(Context context, View anchor, final boolean hasImage, final boolean hasDeleteButtonInItemMenu,
                                           @Nullable PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {

        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_image, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.deletePhoto).setVisible(hasImage);
        popupMenu.getMenu().findItem(R.id.takePhoto).setVisible(hasDeleteButtonInItemMenu);
        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
        popupMenu.setForceShowIcon(true);
        popupMenu.setGravity(Gravity.END);
        popupMenu.show();
    }

    public static void startCamera(Object object, Uri outputUri) {
        Intent startCameraIntent = new Intent();
        startCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Only an Activity or a Fragment can launch the camera; any other object makes the call do
        // nothing.
        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            startCameraIntent.setClass(activity, CameraActivity.class);
            activity.startActivityForResult(startCameraIntent, CAMERA);
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            startCameraIntent.setClass(fragment.getActivity(), CameraActivity.class);
            // Launching from the fragment delivers the result to that fragment's onActivityResult.
            fragment.startActivityForResult(startCameraIntent, CAMERA);
        }
    }

    public static void startGallery(Object object, Uri outputUri) {
        // A null output URI launches nothing, since the picker needs a location to copy into.
        if (outputUri != null) {
            Intent startGalleryIntent = new Intent();
            startGalleryIntent.putExtra("IMAGE_OUTPUT_LOCATION", outputUri);
            if (object instanceof Activity) {
                Activity activity = (Activity) object;
                startGalleryIntent.setClass(activity, CustomBucketHomeFragmentActivity.class);
                activity.startActivityForResult(startGalleryIntent, GALLERY);
            } else if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                startGalleryIntent.setClass(fragment.getActivity(), CustomBucketHomeFragmentActivity.class);
                fragment.startActivityForResult(startGalleryIntent, GALLERY);
            }
        }
    }

    public static boolean isRequestFromCamera(int requestCode) {
        // True for all three request codes, so a GALLERY result (1) also counts; 2 is the only
        // value from 0 to 3 that returns false.
        return requestCode == CROP || requestCode == CAMERA || requestCode == GALLERY;
    }
}
