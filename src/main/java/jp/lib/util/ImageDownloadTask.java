package jp.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the UI thread and shows it in the ImageView, unless the view has been
 * given another URL (its tag) meanwhile. The spinner is hidden and the ImageView shown either way,
 * so a failed download leaves the image that was there.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;
    private final ProgressBar waitBar;
    private String url;

    public ImageDownloadTask(ImageView imageView, ProgressBar waitBar) {
        this.imageView = imageView;
        this.waitBar = waitBar;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        url = urls[0];
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
        waitBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }
}
