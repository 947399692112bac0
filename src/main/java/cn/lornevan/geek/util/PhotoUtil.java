package cn.lornevan.geek.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Takes a photo or picks one from the album, then crops it to a square. The cropped Bitmap comes back to the activity's
 * onActivityResult with request code 15 in the extra "data".
 */
public class PhotoUtil {

    private static final int REQUEST_CAMERA = 13;
    private static final int REQUEST_ALBUM = 14;
    private static final int REQUEST_CROP = 15;
    private static final int OUTPUT_SIZE = 200;

    /**
     * The camera returns its thumbnail in the result's extras, so the result carries data.
     */
    public static void doCamera(Activity activity) {
        start(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public static void doAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, intent, REQUEST_ALBUM);
    }

    /**
     * Takes a camera or album result on to the crop; every other request code is left alone.
     */
    public static void onActivityResultHelper(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        Intent crop = new Intent("com.android.camera.action.CROP");
        Uri uri = data.getData();
        Bundle extras = data.getExtras();
        if (uri != null) {
            crop.setDataAndType(uri, "image/*");
        } else if (extras != null && extras.get("data") instanceof Bitmap) {
            // 相机只给了缩略图
            crop.setType("image/*");
            crop.putExtra("data", (Bitmap) extras.get("data"));
        } else {
            return;
        }
        crop.putExtra("crop", "true");
        crop.putExtra("aspectX", 1);
        crop.putExtra("aspectY", 1);
        crop.putExtra("outputX", OUTPUT_SIZE);
        crop.putExtra("outputY", OUTPUT_SIZE);
        crop.putExtra("return-data", true);
        start(activity, crop, REQUEST_CROP);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
