/*
 * Scans a QR code from the camera preview and returns its text to the caller as a "value" extra
 * with RESULT_OK. onCreate builds the screen in code by scaling a 320-unit-wide design layout to
 * the screen width. The scan frame view in that layout later chooses which part of each preview
 * frame is decoded. onResume creates a Timer and waits for the surface: surfaceCreated opens the
 * camera, and surfaceChanged picks a preview size, starts the preview and schedules restart and
 * focus tasks. Each autofocus result schedules a PreviewRestartTask and each failed decode
 * schedules a FocusTask; onPause cancels the Timer and releases the camera.
 */
package jp.co.seltazo.html5app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Timer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import jp.co.jph.ichiban.android.R;
import jp.co.seltazo.html5app.common.AppState;
import jp.lib.util.UiUtils;

public class ZXingActivity extends Activity implements Camera.AutoFocusCallback,
        Camera.PreviewCallback, SurfaceHolder.Callback {

    private SurfaceView   previewView;
    private View          focusView;
    /**
     * These flags are boxed Booleans that onCreate sets to false before any lifecycle method
     * unboxes them. surfaceReady becomes true in surfaceCreated and false in surfaceDestroyed;
     * onResume reads it to decide whether to start the preview itself.
     */
    private Boolean       surfaceReady;
    /**
     * Set to false in onCreate and to true after the first successful openCamera.
     */
    private Boolean       cameraOpened;
    
    AppState              appState;
    ZXingActivity         activity;
    Camera                camera;
    LinearLayout          rootLayout;
    RelativeLayout        previewContainer;
    /**
     * Display width in pixels and the base of all layout scaling, so it must be set before any
     * layout params are made.
     */
    int                   screenWidth;
    /**
     * Height in pixels of the preview area. surfaceChanged also uses it as the landscape limit
     * when choosing a preview size.
     */
    int                   previewHeight;
	Handler handler = new Handler();
	/**
	 * Created in onResume and cancelled in onPause. A cancelled java.util.Timer throws on
	 * schedule, so tasks can only be scheduled between those two calls.
	 */
	Timer timer;

	boolean cancelled = false;

    /**
     * Converts design units to pixels by the ratio screenWidth / designWidth. For example, on a
     * 1080-pixel-wide screen, 240 units become 1080 * 240 / 320 = 810 pixels.
     */
    private float scaleToScreen(float size) {
        return screenWidth * size / designWidth;
    }

    /**
     * Because designWidth is a float, the division is done in float and then truncated. For
     * example, 49 units on a 1080-pixel screen give 165.375, which becomes 165 pixels.
     */
    private int scaleToScreenInt(int size) {
        return (int)(screenWidth * size / designWidth);
    }

    /**
     * Places a design-unit rectangle through top and left margins only; the right and bottom
     * margins are zero, so children are positioned from the container's top-left corner.
     */
    private RelativeLayout.LayoutParams createLayoutParams(int x, int y, int width, int height) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaleToScreenInt(width), scaleToScreenInt(height));
        params.setMargins(scaleToScreenInt(x), scaleToScreenInt(y), 0, 0);
        return params;

    }

    /**
     * The horizontal grid is fixed at 320 units. designHeight starts at 480, but onCreate replaces
     * it when part of the display height is reserved.
     */
    float designWidth = 320;
    float designHeight = 480;

    /**
     * Float counterpart of createLayoutParams. It is used where positions come from designHeight
     * or from fractional expressions.
     */
    public RelativeLayout.LayoutParams createScaledLayoutParams(float x, float y, float width, float height)
	{

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) scaleToScreen(width), (int) scaleToScreen(height));
		params.setMargins((int) scaleToScreen(x), (int) scaleToScreen(y), 0, 0);
		return params;
	}

    /**
     * Uses the Timer that onResume starts and onPause cancels. FocusTask runs on that Timer's
     * background thread, not on the UI thread.
     */
    private void scheduleFocus(long delay) {
        timer.schedule(new FocusTask(this), delay);
    }

    /**
     * Only opens the camera and binds it to the surface; the preview itself starts in
     * surfaceChanged. A failure is only logged, which leaves camera null so that surfaceChanged
     * shows the no-camera alert.
     */
    private void startPreview(SurfaceHolder holder) {
        try {
            // カメラとSurfaceViewを接続
            openCamera(holder);
        } catch (Exception e) {
        	appState.log(e.getMessage());
        }
    }

    /**
     * Setting camera to null lets the next openCamera, after a later resume, open the device again
     * instead of reusing a released object.
     */
    private void releaseCamera() {

        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void schedulePreviewRestart(long delay) {

        timer.schedule(new PreviewRestartTask(this), delay);

    }

    /**
     * An open camera is reused. Camera.open returns null when the device has no back-facing
     * camera, and that case becomes an IOException for startPreview to log.
     */
    private void openCamera(SurfaceHolder holder) throws IOException {

        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
        }

        camera.setPreviewDisplay(holder);

        if (!cameraOpened) {
            cameraOpened = true;
        }
        
        // Portrait needs a 90-degree display rotation because camera frames arrive in landscape.
        // surfaceChanged sets the same rotation again before starting the preview.
        if (isPortrait()) {
            camera.setDisplayOrientation(90);
        } else {
            camera.setDisplayOrientation(0);
        }

    }

    protected boolean isPortrait() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * After a successful focus the next PreviewRestartTask waits 3000 ms; after a failed one it
     * waits only 1000 ms.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success)
            schedulePreviewRestart(3000);
        else
            schedulePreviewRestart(1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // ActionBarを表示しない
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        appState = AppState.getInstance();
        activity = this;
        
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setGravity(Gravity.CENTER);
        setContentView(rootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // プレビュー
        previewContainer = new RelativeLayout(this);
        previewContainer.setBackgroundColor(Color.WHITE);
        rootLayout.addView(previewContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;

        // A negative reservedHeight keeps the 320x480 design ratio; for example, a 1080-wide
        // screen gives a preview 480 * 1080 / 320 = 1620 pixels high. Otherwise the preview fills
        // the display height minus the reserved pixels, and designHeight is recomputed in units;
        // for example, (2000 - 200) * 320 / 1080 = 533.
        if (appState.reservedHeight < 0) {
            previewHeight = (int) (designHeight * screenWidth / designWidth);
        } else {

            previewHeight = metrics.heightPixels - appState.reservedHeight;
            designHeight = (int) (previewHeight * designWidth / screenWidth);
        }
        
        cancelled = false;
        // プレビュー用のSurfaceViewを追加
        previewView = new SurfaceView(this);
        // The SurfaceView covers the whole designWidth by designHeight area, so onPreviewFrame can
        // map focusView's position against its size.
        previewContainer.addView(previewView, createScaledLayoutParams(0, 0, designWidth, designHeight));

        // スキャン領域を示すViewを準備(onPreviewFrameでこの座標をプレビュー座標に換算する)
        focusView = new View(this);
        // The 240-unit scan square is centred horizontally at (320 - 240) / 2 = 40 units from the
        // left and 100 from the top. ivRegion below uses the same rectangle, so the frame image
        // lines up with the decoded area.
        previewContainer.addView(focusView, createScaledLayoutParams((designWidth - 240) / 2, 100,
                240, 240));

        // スキャン領域にオーバーレイするような格好になるImageViewを準備
        ImageView ivRegion = new ImageView(this);

        ivRegion.setImageResource(R.drawable.qr_frame);
        ivRegion.setScaleType(ScaleType.FIT_XY);
        previewContainer.addView(ivRegion,
                createScaledLayoutParams((designWidth - 240) / 2, 100, 240, 240));

        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.qr_top);
        iv.setScaleType(ScaleType.FIT_XY);
        previewContainer.addView(iv, createLayoutParams(0, 0, 320, 49));

        TextView txt = UiUtils.createLabel(this, getResources().getString(R.string.LabelQRTitle), 20, Color.WHITE, Gravity.CENTER);
        previewContainer.addView(txt, appState.createLayoutParams(0, 0, 320, 49));

        iv = new ImageView(this);
        iv.setImageResource(R.drawable.qr_bottom);
        iv.setScaleType(ScaleType.FIT_XY);
        // The 169-unit bottom bar starts at designHeight - 168; for a 480-unit design that is 312.
        previewContainer.addView(iv, createScaledLayoutParams(0, designHeight - 169 + 1, 320, 169));

        txt = UiUtils.createLabel(this, getResources().getString(R.string.LabelQRExplanation), 15, Color.WHITE, Gravity.CENTER);
        previewContainer.addView(txt, appState.createScaledLayoutParams(0, designHeight - 169 + 1 + 30, 320, 60));

        Button btn = new Button(this);
        btn.setText(getResources().getString(R.string.LabelButtonCancel));
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.qr_button));
        // The button's top is at designHeight - 67, which is 20 units above the bottom; for
        // example, 413 in a 480-unit design. Its 278-unit width leaves 21 units on each side,
        // since 21 + 278 + 21 = 320.
        previewContainer.addView(btn, createScaledLayoutParams(21, designHeight - 47 - 20, 278, 47));

        btn.setOnClickListener(new CancelButtonListener(this));

        // Set here because onResume and onPause unbox these fields, and a null Boolean would throw
        // on unboxing.
        surfaceReady = false;
        cameraOpened = false;
    }

    /**
     * The Timer is cancelled before the camera is released, so no pending FocusTask or
     * PreviewRestartTask runs after onPause. The surface callback is removed only while the
     * surface is not ready; once it is ready, the callback stays so that surfaceDestroyed still
     * clears surfaceReady.
     */
    @Override
    protected void onPause() {

        // カメラの解放
        timer.cancel();
        releaseCamera();

        // イベントリスナーの解除
        if (!surfaceReady) {
            SurfaceHolder holder = previewView.getHolder();
            holder.removeCallback(this);
        }

        super.onPause();
    }

    /**
     * Maps focusView from view pixels to preview-frame pixels. In portrait the frame is rotated,
     * so the view's height maps to the frame's width. For example, with a 640-wide frame, a
     * 1080-high view and top 225, this gives 225 * 640 / 1080 = 133. That part of the frame is then
     * decoded; a code's text goes back to the caller. If no code is found, or the view has no size
     * yet (a division error), the error is logged and the next focus is scheduled.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        try {

            // The preview size is read for every frame, so the crop always matches the size chosen
            // in surfaceChanged.
            Camera.Parameters p = camera.getParameters();
            Camera.Size s = p.getPreviewSize();

            int width;
            int height;
            int left;
            int top;
            
            if (isPortrait()) {
                top = (focusView.getTop() * s.width) / previewView.getHeight();
                left = (focusView.getLeft() * s.height) / previewView.getWidth();
                width = (focusView.getHeight() * s.width) / previewView.getHeight();
                height = (focusView.getWidth() * s.height) / previewView.getWidth();

            } else {

                left = (focusView.getLeft() * s.width) / previewView.getWidth();
                top = (focusView.getTop() * s.height) / previewView.getHeight();
                width = (focusView.getWidth() * s.width) / previewView.getWidth();
                height = (focusView.getHeight() * s.height) / previewView.getHeight();
            }

            // In portrait, top and width run along the frame's x, left and height along its y.
            PlanarYUVLuminanceSource source = isPortrait()
                    ? new PlanarYUVLuminanceSource(data, s.width, s.height, top, left, width, height, false)
                    : new PlanarYUVLuminanceSource(data, s.width, s.height, left, top, width, height, false);
            // QRCodeReader throws NotFoundException when the region holds no code.
            // PlanarYUVLuminanceSource throws when the crop runs past the frame. Both cases end in
            // the catch below.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));

            // On success no further focus is scheduled. The result carries the decoded text under
            // the same "value" key the list screen uses.
            Intent intent = new Intent();
            intent.putExtra("value", result.getText());
            setResult(RESULT_OK, intent);
            finish();

        } catch (Exception e) {
            appState.log(e.getMessage());
            // No code in this frame: focus again, and the next frame follows.
            scheduleFocus(1000);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A new Timer is needed on every resume, because the one cancelled in onPause cannot
        // schedule again.
        timer = new Timer();

        // SurfaceHolderの取得
        SurfaceHolder holder = previewView.getHolder();

        // Neither surfaceCreated nor surfaceChanged fires again for an existing surface, so the
        // camera is opened and the preview started here.
        if (surfaceReady) {
            // 既にSurfaceCreatedが終わっている場合(Activityの再始動等)
            startPreview(holder);
            surfaceChanged(holder, 0, previewView.getWidth(), previewView.getHeight());
        } else {
            // SurfaceCreatedの待機
            holder.addCallback(this);

            // プッシュバッファを設定
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // camera is null here when startPreview could not open it. The dialog cannot be cancelled,
        // so DialogOkListener is the only way out.
        if (camera == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle("エラー");
            builder.setMessage("背面カメラがないため起動できません。");
            builder.setPositiveButton("OK", new DialogOkListener(this));
            builder.show();
        }
        else {

            // カメラ設定処理を開始
            Camera.Parameters parameters = camera.getParameters();

            boolean isPortrait = isPortrait();

            if (isPortrait) {
                camera.setDisplayOrientation(90);
            } else {
                camera.setDisplayOrientation(0);
            }

            // プレビューサイズの設定
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            Camera.Size optimalSize = null;
            int count = previewSizes.size();

            // In portrait the frame is rotated, so a size's height spans the screen width, and
            // screenWidth becomes the limit instead of previewHeight.
            int maxHeight = previewHeight;
            
            if ( isPortrait ) 
                    maxHeight = screenWidth;
            
            // Keeps the supported size with the largest height that does not exceed maxHeight. For
            // example, with 1920x1080, 1280x720 and 640x480 and a limit of 1000, 1280x720 wins. If
            // no size fits, the first listed size is used.
            for (int i = 0; i < count; i++) {
                if (previewSizes.get(i).height <= maxHeight
                        && (optimalSize == null || optimalSize.height < previewSizes.get(i).height)) {
                    optimalSize = previewSizes.get(i);
                }
            }

            if (optimalSize == null)
                optimalSize = previewSizes.get(0);

            parameters.setPreviewSize(optimalSize.width, optimalSize.height);

            // カメラ設定をパラメータに反映
            camera.setParameters(parameters);

            // カメラ状態の制御が終わったところで、プレビューを開始
            camera.startPreview();

            // Both tasks run on the Timer thread, so they never block the UI thread and stop once
            // onPause cancels the Timer.
            schedulePreviewRestart(500);

            scheduleFocus(1000);
        }


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Only the first surfaceCreated after a destroy opens the camera. surfaceChanged then
        // follows with the size and starts the preview.
        if (!surfaceReady) {
            surfaceReady = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Only the flag is reset; the camera is released in onPause, not here.
        surfaceReady = false;
    }

}
