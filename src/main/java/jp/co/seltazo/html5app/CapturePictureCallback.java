/*
 * Handles a taken picture by showing a saving progress dialog on the overlay and storing it in the
 * overlay's progressDialog field. It then starts a PictureSaveThread with the picture bytes and
 * the camera, so saving runs off this callback.
 */
package jp.co.seltazo.html5app;

import android.app.ProgressDialog;
import android.hardware.Camera;

import jp.co.jph.ichiban.android.R;

class CapturePictureCallback implements Camera.PictureCallback {

    final CaptureOverlay overlay;
    
    CapturePictureCallback(CaptureOverlay overlay) {
        this.overlay = overlay;
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        overlay.progressDialog = ProgressDialog.show(overlay, "", overlay.getResources().getString(R.string.LabelSavingAfterCapture)); 
        new PictureSaveThread(this, data , camera).start();   
    }

}
