/*
 * Shows a live camera preview under a shutter button and hands each shot to
 * CapturePictureCallback. The camera is opened once the preview surface exists and is released on
 * every pause. surfaceReady records whether the surface is alive, so onResume either reopens the
 * camera on it at once or waits for surfaceCreated. The camera field is null while no camera is
 * held, and the shutter does nothing then.
 */
package jp.co.seltazo.html5app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import jp.co.jph.ichiban.android.R;
import jp.co.seltazo.html5app.common.AppState;

/**
 * Full-screen camera preview with a shutter button. The picture is saved by CapturePictureCallback
 * and PictureSaveThread, and its file's path goes back to the caller under "value".
 */
public class CaptureOverlay extends Activity implements SurfaceHolder.Callback {

    /**
     * Null before the first open, after onPause, and when Camera.open throws.
     */
    Camera camera;
    ProgressDialog progressDialog;
    private SurfaceView previewView;
    private boolean surfaceReady;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout root = new FrameLayout(this);
        previewView = new SurfaceView(this);
        root.addView(previewView);

        Button shutter = new Button(this);
        shutter.setText(getResources().getString(R.string.LabelShutter));
        shutter.setOnClickListener(v -> {
            if (camera != null) {
                // The third argument is the JPEG callback; the shutter and raw callbacks are left
                // out.
                camera.takePicture(null, null, new CapturePictureCallback(this));
            }
        });
        root.addView(shutter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A surface that outlived the pause fires no surfaceCreated again, so the camera opens here.
        if (surfaceReady) {
            surfaceCreated(previewView.getHolder());
        } else {
            previewView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // While the surface is alive the callback stays registered so surfaceDestroyed can still
        // clear surfaceReady; otherwise onResume adds it again.
        if (!surfaceReady) {
            previewView.getHolder().removeCallback(this);
        }
        if (camera != null) {
            camera.stopPreview();
            // Releasing on pause frees the camera for other apps, and onResume opens it again.
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            AppState.getInstance().log(e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
