package jp.co.seltazo.html5app;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.jph.ichiban.android.R;
import jp.lib.util.UiUtils;

/**
 * Writes the picture to a new .jpg in the overlay's pictures folder, then, on the UI thread,
 * dismisses the progress dialog and returns the file's path to the caller. When writing fails it
 * shows the error and restarts the preview so the user can shoot again.
 */
class PictureSaveThread extends Thread {

    final CapturePictureCallback callback;
    final byte[] data;
    final Camera camera;

    PictureSaveThread(CapturePictureCallback callback, byte[] data, Camera camera) {
        this.callback = callback;
        this.data = data;
        this.camera = camera;
    }

    @Override
    public void run() {
        try {
            File file = File.createTempFile("capture", ".jpg",
                    callback.overlay.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            done(file.getAbsolutePath(), null);
        } catch (IOException e) {
            done(null, String.valueOf(e.getMessage()));
        }
    }

    private void done(String path, String error) {
        CaptureOverlay overlay = callback.overlay;
        overlay.runOnUiThread(() -> {
            overlay.progressDialog.dismiss();
            if (path != null) {
                Intent intent = new Intent();
                intent.putExtra("value", path);
                overlay.setResult(CaptureOverlay.RESULT_OK, intent);
                overlay.finish();
            } else {
                UiUtils.showAlert(overlay, overlay.getResources().getString(R.string.LabelError), error);
                camera.startPreview();
            }
        });
    }
}
