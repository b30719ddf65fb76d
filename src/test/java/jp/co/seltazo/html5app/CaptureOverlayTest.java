/*
 * Drives CaptureOverlay under Robolectric. open builds the activity and fires surfaceCreated by
 * hand, because the test environment makes no real surface, and shoot then taps the shutter. The
 * save runs on PictureSaveThread and posts back to the main looper, so the tests wait through
 * Ui.runUntil before checking the result or the alert.
 */
package jp.co.seltazo.html5app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CaptureOverlayTest {

    private ActivityController<CaptureOverlay> controller;

    /** Opens the overlay and lets its surface come up. */
    private ViewGroup open() {
        controller = Robolectric.buildActivity(CaptureOverlay.class).setup();
        CaptureOverlay overlay = controller.get();
        // The root FrameLayout holds the preview at child 0 and the shutter at child 1, in the
        // order onCreate adds them.
        ViewGroup root = (ViewGroup) ((ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView view = (SurfaceView) root.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        assertTrue(shadowOf(overlay.camera).isPreviewing());
        return root;
    }

    /** Opens the overlay and taps the shutter. */
    private CaptureOverlay shoot(boolean storageBroken) throws Exception {
        ViewGroup root = open();
        CaptureOverlay overlay = controller.get();
        if (storageBroken) {
            File pictures = overlay.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Swapping the pictures folder for a plain file makes createTempFile throw an
            // IOException, which sends PictureSaveThread down its error path.
            assertTrue(pictures.delete() && pictures.createNewFile());
        }
        root.getChildAt(1).performClick();
        return overlay;
    }

    @Test
    public void theShutterSavesThePictureAndReturnsItsPath() throws Exception {
        CaptureOverlay overlay = shoot(false);

        assertTrue(Ui.runUntil(overlay::isFinishing, 5000));
        // The dialog is dismissed on both paths before the result is set.
        assertFalse(overlay.progressDialog.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(overlay).getResultCode());
        File saved = new File(shadowOf(overlay).getResultIntent().getStringExtra("value"));
        assertTrue(saved.getName().endsWith(".jpg"));
        // Robolectric's camera hands the callback an empty picture.
        assertArrayEquals(new byte[0], Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFailedSaveShowsTheErrorAndStaysOpen() throws Exception {
        CaptureOverlay overlay = shoot(true);

        assertTrue(Ui.runUntil(() -> !overlay.progressDialog.isShowing(), 5000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The title is the one PictureSaveThread takes from the LabelError resource.
        assertEquals("エラー", shadowOf(alert).getTitle().toString());
        // The error path restarts the preview instead of finishing, so the user can shoot again.
        assertFalse(overlay.isFinishing());
    }

    @Test
    public void aResumeOnTheLiveSurfaceOpensTheCameraAgain() throws Exception {
        open();
        // No surfaceDestroyed fires here, so surfaceReady stays true and onResume opens a new
        // camera on the same surface.
        controller.pause().resume();

        assertTrue(shadowOf(controller.get().camera).isPreviewing());
    }
}
