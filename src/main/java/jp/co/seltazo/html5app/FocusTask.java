package jp.co.seltazo.html5app;

import java.util.TimerTask;

/**
 * Runs on a Timer thread and makes its camera call on the UI thread, through the activity's
 * handler, unless the scan was cancelled or the camera released meanwhile. This one starts an
 * autofocus, which onAutoFocus follows.
 */
class FocusTask extends TimerTask {

    final ZXingActivity activity;

    FocusTask(ZXingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(() -> {
            if (!activity.cancelled && activity.camera != null) {
                callCamera();
            }
        });
    }

    void callCamera() {
        activity.camera.autoFocus(activity);
    }
}
