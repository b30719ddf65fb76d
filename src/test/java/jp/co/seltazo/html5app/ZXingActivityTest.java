/*
 * Drives ZXingActivity's scan loop under Robolectric. Setup gives the camera two preview sizes,
 * opens the activity, fires the surface callbacks by hand and waits for the first timed autofocus.
 * Frames are then pushed through the one-shot preview callback; frame builds them as NV21 bytes
 * with a QR code drawn into the luminance plane.
 */
package jp.co.seltazo.html5app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ZXingActivityTest {

    private ActivityController<ZXingActivity> controller;
    private ZXingActivity activity;

    @Before
    public void startScanning() throws Exception {
        // The preview sizes are set before the activity opens so that it chooses among them; the
        // first test expects the 320-wide one.
        ShadowCamera.ShadowParameters sizes = shadowOf(Camera.open().getParameters());
        sizes.initSupportedPreviewSizes();
        sizes.addSupportedPreviewSize(640, 480);
        sizes.addSupportedPreviewSize(320, 240);

        controller = Robolectric.buildActivity(ZXingActivity.class).setup();
        activity = controller.get();
        SurfaceView view = (SurfaceView) activity.previewContainer.getChildAt(0);
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            // Robolectric makes no real surface, so created and changed are fired by hand, in that
            // order.
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
        // The first frame is asked for 500 ms on, the first focus 1000 ms on.
        assertTrue(Ui.runUntil(() -> shadowOf(activity.camera).hasRequestedAutoFocus(), 3000));
    }

    /** A 320x240 NV21 frame, white but for a QR code of the text laid from (x, y). */
    private static byte[] frame(String text, int x, int y) throws Exception {
        // NV21 is a full luminance plane followed by a half-size chroma plane: 320*240 = 76800
        // bytes plus 38400, which makes 115200 in all.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Chroma 128 is neutral, so the frame is plain grey-scale white.
        Arrays.fill(frame, 320 * 240, frame.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 100, 100);
            for (int row = 0; row < 100; row++) {
                for (int col = 0; col < 100; col++) {
                    // BitMatrix.get takes x then y, so col comes before row.
                    if (code.get(col, row)) {
                        // Dark modules set luminance to 0. With (100, 70) the code's top-left
                        // pixel sits at 70*320+100 = 22500, and the code spans x 100 to 199 and y
                        // 70 to 169.
                        frame[(y + row) * 320 + x + col] = 0;
                    }
                }
            }
        }
        return frame;
    }

    @Test
    public void returnsTheTextOfTheCodeInTheScanFrame() throws Exception {
        assertEquals(320, activity.camera.getParameters().getPreviewSize().width);
        // The frame reaches the activity through the one-shot preview callback that
        // PreviewRestartTask registered.
        shadowOf(activity.camera).invokePreviewCallback(frame("https://example.com/item/42", 100, 70));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://example.com/item/42", shadowOf(activity).getResultIntent().getStringExtra("value"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aResumeOnTheLiveSurfaceStartsThePreviewAndScanningAgain() throws Exception {
        // The same surface survives the pause, so onResume must reopen the camera and restart the
        // timed scan on it.
        controller.pause().resume();

        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertTrue(Ui.runUntil(() -> shadowOf(activity.camera).hasRequestedAutoFocus(), 3000));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theLabelsLieOnTheirImages() {
        // Children 3 and 5 are images, each followed by its label at 4 and 6.
        for (int label : new int[] {4, 6}) {
            View image = activity.previewContainer.getChildAt(label - 1);
            View text = activity.previewContainer.getChildAt(label);
            assertEquals(image.getLeft(), text.getLeft());
            assertEquals(image.getWidth(), text.getWidth());
        }
        assertEquals(activity.previewContainer.getChildAt(3).getTop(), activity.previewContainer.getChildAt(4).getTop());
        assertEquals(activity.previewContainer.getChildAt(3).getHeight(), activity.previewContainer.getChildAt(4).getHeight());
    }

    @Test
    public void aFrameWithoutACodeKeepsScanningAndCancelCloses() throws Exception {
        Camera camera = activity.camera;
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(camera).invokePreviewCallback(frame(null, 0, 0));

        assertFalse(activity.isFinishing());
        assertTrue("the next focus follows", Ui.runUntil(() -> shadowOf(camera).hasRequestedAutoFocus(), 3000));

        // The cancel button is the container's last child.
        Button cancel = (Button) activity.previewContainer.getChildAt(activity.previewContainer.getChildCount() - 1);
        cancel.performClick();
        // The flag stops any FocusTask or PreviewRestartTask still queued from calling the camera.
        assertTrue(activity.cancelled);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
