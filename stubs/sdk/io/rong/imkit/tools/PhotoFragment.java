// Stand-in for RongCloud IMKit's PhotoFragment: shows one image full size in an ImageView built in
// code. initPhoto(photo, thumbnail, listener) shows the local thumbnail at once (if any), then the
// photo: a file:// or content:// photo is read locally; an http(s) photo is fetched on a background
// thread and kept in the cache folder. Then listener.onDownloaded(uri of the local copy) or
// onDownloadError() runs on the main thread.
package io.rong.imkit.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoFragment extends Fragment {

    public interface PhotoDownloadListener {
        void onDownloaded(Uri uri);

        void onDownloadError();
    }

    private ImageView imageView;
    private Bitmap shown;

    public PhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is a plain ImageView, so the photo cannot be pinch-zoomed or panned as it can in
        // IMKit's photo viewer.
        imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        if (shown != null)
            imageView.setImageBitmap(shown);
        return imageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
    }

    public void initPhoto(final Uri photo, Uri thumbnail, final PhotoDownloadListener listener) {
        final Context context = getActivity().getApplicationContext();
        if (thumbnail != null && isLocal(thumbnail))
            show(decodeLocal(context, thumbnail));
        if (isLocal(photo)) {
            Bitmap bitmap = decodeLocal(context, photo);
            show(bitmap);
            if (listener != null) {
                if (bitmap != null)
                    listener.onDownloaded(photo);
                else
                    listener.onDownloadError();
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(context, photo);
                final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show(bitmap);
                        if (listener == null)
                            return;
                        if (bitmap != null)
                            listener.onDownloaded(Uri.fromFile(file));
                        else
                            listener.onDownloadError();
                    }
                });
            }
        }).start();
    }

    private void show(Bitmap bitmap) {
        if (bitmap == null)
            return;
        shown = bitmap;
        if (imageView != null)
            imageView.setImageBitmap(bitmap);
    }

    private static boolean isLocal(Uri uri) {
        return "file".equals(uri.getScheme()) || "content".equals(uri.getScheme());
    }

    private static Bitmap decodeLocal(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Fetches the photo into the cache folder; null when that fails. */
    private static File download(Context context, Uri uri) {
        HttpURLConnection connection = null;
        File file = new File(context.getCacheDir(), "rong_photo_" + Integer.toHexString(uri.toString().hashCode()));
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2)
                return null;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
